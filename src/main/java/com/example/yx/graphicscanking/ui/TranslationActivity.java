/*
 * Shows the text recognized from a scanned picture and translates it into a language the user
 * picks, using a Baidu translator. onCreate reads the ScanningPictures passed under the intent
 * extra "transLation", fills the source box and routes every button to onClick. The translate
 * button runs the translation on a background thread and posts the result back with runOnUiThread.
 * The language dialog sets targetLanguage for the next translation, and the copy buttons put
 * either box's current text on the clipboard.
 */
package com.example.yx.graphicscanking.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.docutil.OcrResultParser;
import com.example.yx.graphicscanking.model.ScanningPictures;
import com.example.yx.graphicscanking.translate.BaiduTranslator;

public class TranslationActivity extends BaseActivity implements View.OnClickListener {
    private ScanningPictures picture;
    private ProgressBar progressBar;
    private EditText contentInput;
    private EditText translationInput;

    private BaiduTranslator translator;
    private TextView languageButton;
    private TextView languageLabel;
    /**
     * languageCodes and languageNames are parallel arrays of 28 entries: the dialog shows the
     * names and the tapped index picks the code at the same position, so both must keep the same
     * order and length.
     */
    private String[] languageCodes = {"zh", "en", "yue", "wyw", "jp", "kor", "fra", "spa", "th", "ara", "ru", "pt", "de", "it", "el", "nl",
            "pl", "bul", "est", "dan", "fin", "cs", "rom", "slo", "swe", "hu", "cht", "vie"};
    private String[] languageNames = {"中文", "英语", "粤语", "文言文", "日语", "韩语", "法语", "西班牙语", "泰语", "阿拉伯语", "俄语", "葡萄牙语", "德语", "意大利语",
            "希腊语", "荷兰语", "波兰语", "保加利亚语", "爱沙尼亚语", "丹麦语", "芬兰语", "捷克语", "罗马尼亚语", "斯洛文尼亚语", "瑞典语", "匈牙利语", "繁体中文", "越南语"};
    /**
     * Stays English until the user picks another language in the dialog.
     */
    private String targetLanguage = "en";
    private String sourceText;
    private String translatedText;
    private StringBuilder formattedText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translation_main);
        // The activity expects a ScanningPictures under this key; without it the getText call
        // below fails.
        picture = (ScanningPictures) this.getIntent().getSerializableExtra("transLation");

        String content = picture.getText();
        contentInput = findViewById(R.id.ctv_content);
        contentInput.setText(content);
        ImageView backButton = findViewById(R.id.xuanzheqi);
        backButton.setOnClickListener(this);
        ImageView copySourceButton = findViewById(R.id.fuzhizz);
        copySourceButton.setOnClickListener(this);
        ImageView copyTranslationButton = findViewById(R.id.fuzhiz);
        copyTranslationButton.setOnClickListener(this);
        translationInput = findViewById(R.id.ctv_translation);

        TextView translateButton = findViewById(R.id.fanyi);
        translateButton.setOnClickListener(this);
        // 百度翻译器
        translator = new BaiduTranslator("YOUR_APP_ID", "YOUR_SECRET_KEY");
        // The source text is read once here, so later edits in the content box are not what gets
        // translated, while the copy button reads the box live.
        sourceText = contentInput.getText().toString(); // 获取要翻译的文本
        languageLabel = findViewById(R.id.fanyiyi);
        languageButton = findViewById(R.id.fanyiyu);
        languageButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE); // 进度条一开始是隐藏的
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xuanzheqi:
                finish();
                break;
            case R.id.fanyi:
                progressBar.setVisibility(View.VISIBLE); // 显示进度条
                // 在子线程中进行翻译
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 自动检测源语言
                        translatedText = translator.translate(sourceText, "auto", targetLanguage);
                        // A null result means the translation failed: the user gets a toast, the
                        // progress bar is hidden and the previous translation stays on screen.
                        if (translatedText == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(TranslationActivity.this, "翻译失败", Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                            return;
                        }
                        // Parsing happens on the background thread, so the UI thread only has to
                        // set the finished text.
                        formattedText = OcrResultParser.parseTranslations(translatedText);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE); // 隐藏进度条
                                translationInput.setText(formattedText); // 显示翻译结果
                            }
                        });
                    }
                }).start();
                break;
            case R.id.fuzhiz:
                copyToClipboard(translationInput.getText().toString());
                break;
            case R.id.fuzhizz:
                copyToClipboard(contentInput.getText().toString());
                break;
            case R.id.fanyiyu:
                AlertDialog.Builder builder = new AlertDialog.Builder(TranslationActivity.this);
                builder.setTitle("语言选择").setIcon(R.drawable.language)
                        .setSingleChoiceItems(languageNames, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                languageLabel.setText(languageNames[which]);
                                targetLanguage = languageCodes[which];
                                dialog.dismiss();
                            }
                        });
                Dialog dialog = builder.create();
                dialog.show();
                break;
        }

    }

    /**
     * Replaces the clipboard's primary clip with the given text under no label and confirms with a
     * toast, even when the text is empty.
     */
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        assert clipboard != null;
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(TranslationActivity.this, "复制成功!", Toast.LENGTH_SHORT).show();

    }
}
