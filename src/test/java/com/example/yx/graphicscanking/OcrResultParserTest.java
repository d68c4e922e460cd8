/*
 * Checks OcrResultParser's two JSON readers on fixed answers. Words and translations each become
 * one line per entry, every line ending in a newline. Anything not shaped like the expected answer
 * gives null.
 */
package com.example.yx.graphicscanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.yx.graphicscanking.docutil.OcrResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OcrResultParserTest {

    @Test
    public void wordsGiveOneLineEach() {
        assertEquals("HELLO\n扫描\n", OcrResultParser.parseWords(
                "{\"words_result\":[{\"words\":\"HELLO\"},{\"words\":\"扫描\"}],\"words_result_num\":2}").toString());
        // An empty words_result gives empty text, not null.
        assertEquals("", OcrResultParser.parseWords("{\"words_result\":[],\"words_result_num\":0}").toString());
    }

    @Test
    public void textThatIsNoOcrAnswerGivesNull() {
        assertNull(OcrResultParser.parseWords("6222 0000 1111 2222\n借记卡"));
        assertNull(OcrResultParser.parseWords("{\"error_code\":17,\"error_msg\":\"Open api daily request limit reached\"}"));
        // Null covers plain text, an error answer, and entries lacking the words key.
        assertNull(OcrResultParser.parseWords("{\"words_result\":[{\"text\":\"HELLO\"}]}"));
    }

    @Test
    public void translationsGiveOneLineEachAndErrorsNull() {
        assertEquals("[en] 你好\n[en] 扫描\n", OcrResultParser.parseTranslations("{\"from\":\"zh\",\"to\":\"en\",\"trans_result\":"
                + "[{\"src\":\"你好\",\"dst\":\"[en] 你好\"},{\"src\":\"扫描\",\"dst\":\"[en] 扫描\"}]}").toString());
        // A translation error answer gives null as well.
        assertNull(OcrResultParser.parseTranslations("{\"error_code\":\"54001\",\"error_msg\":\"Invalid Sign\"}"));
    }
}
