/*
 * Checks TranslationActivity against a local TranslateStubServer. The text screen's fanyi button
 * carries its text over, fanyiyu picks the target language, fanyi translates line by line, and the
 * two copy buttons put one side or the other on the clipboard. Each test gets a fresh server, and
 * a failure must toast 翻译失败 without disturbing the translation field. The last test calls
 * BaiduTranslator directly to check its signing against the stub.
 */
package com.example.yx.graphicscanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yx.graphicscanking.model.ScanningPictures;
import com.example.yx.graphicscanking.translate.BaiduTranslator;
import com.example.yx.graphicscanking.ui.EditTextActivity;
import com.example.yx.graphicscanking.ui.TranslationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import translate.server.TranslateStubServer;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stub is built with the same id and key pair that translatorSignsWithItsKey gives the
     * translator, so only that pair is answered.
     */
    private final TranslateStubServer server = new TranslateStubServer("YOUR_APP_ID", "YOUR_SECRET_KEY");

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port. The resulting address is published under
        // baidu.translate.url before any screen is built.
        server.start(0);
        System.setProperty("baidu.translate.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The text screen's translate button opens the translation screen with its text. */
    private TranslationActivity open(String text) {
        ScanningPictures scan = new ScanningPictures();
        scan.setText(text);
        // The picture path need not exist, since only the text is used here.
        scan.setPicturesPath(new java.io.File(app.getCacheDir(), "none.jpg").getPath());
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class,
                new Intent(app, EditTextActivity.class).putExtra("pictures", scan)).setup().get();
        edit.findViewById(R.id.fanyi).performClick();
        return Robolectric.buildActivity(TranslationActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
    }

    private String clip() {
        // Returns the text of the first item of the current primary clip.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    @Test
    public void translatesEachLineIntoThePickedLanguageAndCopies() throws Exception {
        TranslationActivity activity = open("HELLO WORLD\n扫描文字");
        activity.findViewById(R.id.fanyiyu).performClick();
        // Item 4 of the language list is the one shown as 日语. The stub marks each translated line
        // with its code, here [jp].
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("日语", ((TextView) activity.findViewById(R.id.fanyiyi)).getText().toString());

        activity.findViewById(R.id.fanyi).performClick();
        Host.waitForProgress(activity);
        String translated = ((EditText) activity.findViewById(R.id.ctv_translation)).getText().toString();
        // There is one output line per input line, each ending in "\n", even though the input's
        // last line has none.
        assertEquals("[jp] HELLO WORLD\n[jp] 扫描文字\n", translated);

        activity.findViewById(R.id.fuzhiz).performClick();
        assertEquals(translated, clip());
        activity.findViewById(R.id.fuzhizz).performClick();
        assertEquals("HELLO WORLD\n扫描文字", clip());
    }

    @Test
    public void unreachableServiceToastsAndGoesOn() throws Exception {
        server.stop();
        TranslationActivity activity = open("HELLO WORLD");
        activity.findViewById(R.id.fanyi).performClick();
        Host.waitForProgress(activity);
        assertEquals("翻译失败", ShadowToast.getTextOfLatestToast());
        server.start(0); // for stopServer
    }

    @Test
    public void errorAnswerToastsAndKeepsTheTranslation() {
        // An empty text draws an error answer rather than a network failure, and the field must
        // keep whatever it held.
        TranslationActivity activity = open(""); // the service answers 54000
        EditText translation = activity.findViewById(R.id.ctv_translation);
        translation.setText("OLD");
        activity.findViewById(R.id.fanyi).performClick();
        Host.waitForProgress(activity);
        assertEquals("翻译失败", ShadowToast.getTextOfLatestToast());
        assertEquals("OLD", translation.getText().toString());
    }

    @Test
    public void translatorSignsWithItsKey() throws Exception {
        String answer = new BaiduTranslator("YOUR_APP_ID", "YOUR_SECRET_KEY").translate("你好\nHELLO", "auto", "en");
        assertEquals(2, new JSONObject(answer).getJSONArray("trans_result").length());
        // This is the same request with a different key: the stub rejects the signature and
        // translate returns null instead of throwing.
        assertNull(new BaiduTranslator("YOUR_APP_ID", "WRONG_KEY").translate("你好\nHELLO", "auto", "en"));
    }
}
