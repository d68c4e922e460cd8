/*
 * Shows one ScanningPictures from the intent: the sampled picture, and its text in an editable
 * field, parsed from OCR JSON when possible. Every button reads the field's current text, so
 * translate, export and save act on the user's edits rather than the stored text. Saving runs on a
 * worker thread: it copies the picture to a new file, saves a new LitePal record pointing at the
 * copy, and posts the result toast back to the UI thread.
 */
package com.example.yx.graphicscanking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.dialog.EditDialog;
import com.example.yx.graphicscanking.docutil.BitmapLoader;
import com.example.yx.graphicscanking.docutil.ExportMenu;
import com.example.yx.graphicscanking.docutil.FileUtils;
import com.example.yx.graphicscanking.docutil.OcrResultParser;
import com.example.yx.graphicscanking.docutil.TimeFileUtils;
import com.example.yx.graphicscanking.idCard.CameraPaths;
import com.example.yx.graphicscanking.model.ScanningPictures;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picture and its text, editable, with translate, export and save.
 */
public class EditTextActivity extends BaseActivity implements View.OnClickListener {
    private ScanningPictures pictures;
    private EditText contentInput;
    private ProgressBar progressBar;
    private EditDialog editDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_text_main);
        // The history key is tried only when nothing was put under pictures.
        pictures = (ScanningPictures) getIntent().getSerializableExtra("pictures");
        if (pictures == null) {
            pictures = (ScanningPictures) getIntent().getSerializableExtra("history");
        }
        progressBar = findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.picture)).setImageBitmap(
                BitmapLoader.decodeSampledBitmap(pictures.getPicturesPath()));
        // OCR answers are JSON; a bank card's lines or a saved text show as they are.
        StringBuilder words = OcrResultParser.parseWords(pictures.getText());
        contentInput = findViewById(R.id.ctv_content);
        // A null from parseWords means the text was not OCR JSON, so the stored text is shown
        // unchanged.
        contentInput.setText(words != null ? words : pictures.getText());
        findViewById(R.id.xuanzheqi).setOnClickListener(this);
        findViewById(R.id.fanyi).setOnClickListener(this);
        findViewById(R.id.daochu).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once for all buttons; xuanzheqi ignores it and just closes the screen.
        String text = contentInput.getText().toString();
        switch (v.getId()) {
            case R.id.xuanzheqi:
                finish();
                break;
            case R.id.fanyi:
                // A throwaway record, never saved, that only carries the edited text and the
                // picture path to TranslationActivity under the transLation key.
                ScanningPictures translation = new ScanningPictures();
                translation.setText(text);
                translation.setPicturesPath(pictures.getPicturesPath());
                Intent intent = new Intent(this, TranslationActivity.class);
                intent.putExtra("transLation", translation);
                startActivity(intent);
                break;
            case R.id.daochu:
                ExportMenu.showExportMenu(this, text, pictures.getPicturesPath(), progressBar);
                break;
            case R.id.save:
                showSaveDialog(text);
                break;
        }
    }

    /**
     * Kept in a field so onDestroy can dismiss a dialog that is still showing.
     */
    private void showSaveDialog(final String text) {
        editDialog = new EditDialog(this);
        editDialog.setTitle("请输入命名");
        editDialog.setYesButton("确定", new EditDialog.ConfirmListener() {
            @Override
            public void onConfirm(final String name) {
                // An empty name keeps the dialog open with a toast, since dismiss is reached only
                // after this check.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(EditTextActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                editDialog.dismiss();
                // The bar stays visible until the worker's runOnUiThread block hides it, whatever
                // the outcome.
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The crop's cache file is overwritten by the next crop, and history
                        // deletes a record's file, so the record gets a copy of its own.
                        String copy = CameraPaths.cameraDirPath + TimeFileUtils.getTimePrefix() + "scan.jpg";
                        // The copy's name is the time prefix plus scan.jpg, so a prefix ending _3
                        // gives a name ending _3scan.jpg, and two saves never share a file.
                        boolean saved = copyFile(pictures.getPicturesPath(), copy);
                        if (saved) {
                            ScanningPictures record = new ScanningPictures();
                            record.setText(text);
                            record.setPicturesPath(copy);
                            record.setName(name);
                            record.setTimer(TimeFileUtils.getCurrentTime());
                            record.setSelected(false);
                            // LitePal's save() reports whether the row was written. A failed copy
                            // skips the insert and is reported as a failure.
                            saved = record.save();
                        }
                        // A final copy is needed because saved is reassigned, and the inner
                        // Runnable can only capture final variables.
                        final boolean success = saved;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(EditTextActivity.this, success ? "保存成功" : "保存失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).start();
            }
        });
        editDialog.setNoButton("取消", new EditDialog.CancelListener() {
            @Override
            public void onCancel() {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    private static boolean copyFile(String from, String to) {
        File target = new File(to);
        // Gives up before creating anything when the source is null or not a regular file.
        // prepareFile then makes the target's folders and an empty file, and a false from it also
        // aborts.
        if (from == null || !new File(from).isFile() || !FileUtils.prepareFile(target)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            // FileOutputStream truncates the empty file that prepareFile made. Bytes are then
            // copied in 8 KB chunks until read returns -1.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog that is still open from outliving its activity's window.
        if (editDialog != null) {
            editDialog.dismiss();
        }
        super.onDestroy();
    }
}
