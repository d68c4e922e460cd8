/*
 * Lists the saved records of three kinds in a grid: text scans, ID cards and bank cards, each read
 * from LitePal. A tap either opens the record in its editor or, in edit mode, selects it for
 * deleting or exporting. initView loads the three tables on a background thread and turns each row
 * into a ScanItem with a pageIndex of 1, 2 or 3 and a thumbnail, then gives the list to the
 * adapter on the UI thread. Selection keeps each item's flag in step with selectedItems and four
 * parallel lists of texts and file paths, filled from whichever ScanItem fields that kind sets.
 * The export sheet reads those lists, and delete removes database rows and files for every
 * selected item.
 */
package com.example.yx.graphicscanking.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.adapter.HistoryAdapter;
import com.example.yx.graphicscanking.bankcard.BankCardEiteActivity;
import com.example.yx.graphicscanking.docutil.BitmapUtils;
import com.example.yx.graphicscanking.docutil.FileUtils;
import com.example.yx.graphicscanking.docutil.PdfCreator;
import com.example.yx.graphicscanking.docutil.ShareHelper;
import com.example.yx.graphicscanking.idCard.IDCardEiteActivity;
import com.example.yx.graphicscanking.model.BankCardPictures;
import com.example.yx.graphicscanking.model.IDCardPictures;
import com.example.yx.graphicscanking.model.ScanItem;
import com.example.yx.graphicscanking.model.ScanningPictures;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

import org.litepal.LitePal;

public class HistoryRecordActivity extends BaseActivity implements View.OnClickListener {

    private GridView recordGrid;
    private ProgressBar progressBar;
    private HistoryAdapter adapter;
    /**
     * Raw rows from the three LitePal tables; the loader thread replaces these lists wholesale and
     * reads them only to build recordItems.
     */
    private List<ScanningPictures> scanningPictures = new ArrayList<>();
    private List<IDCardPictures> idCardPictures = new ArrayList<>();
    private List<BankCardPictures> bankCardPictures = new ArrayList<>();

    /**
     * The one list shared with HistoryAdapter, through its constructor and setItems; the loader
     * appends to it, and delete removes from it before notifying the adapter.
     */
    private List<ScanItem> recordItems = new ArrayList<>();
    /**
     * Selected ScanItems in the order they were picked; its size is what the "已选择：" label shows.
     */
    private List<ScanItem> selectedItems = new ArrayList<>();

    private ImageView editButton;
    private RelativeLayout bottomBar;
    private TextView selectedCountText;

    /**
     * Decides what the select-all button does next: clear every selection when true, select every
     * item when false; it is flipped only on the UI thread after the background loop has finished.
     */
    private boolean allSelected = false;
    /**
     * Recognized text (ScanItem source) of selected items; only text scans (pageIndex 1) set
     * source, so ID and bank cards never add here. Joined for the TXT, WORD and PDF text exports.
     */
    private List<String> selectedTexts = new ArrayList<>();
    private String txtContent;//导出txt的内容
    private String exportFilePath;//导出的路径

    private String pdfFilePath; //PDF 保存的路径
    /**
     * The three path lists are fed by different ScanItem fields: picture paths from remark (text
     * scans), edited paths from name (ID and bank cards), bank card paths from category (bank
     * cards only).
     */
    private List<String> selectedPicturePaths = new ArrayList<>(); //导出的图片
    private List<String> selectedEditPaths = new ArrayList<>(); //导出的编辑后的图片
    private List<String> selectedBankCardPaths = new ArrayList<>(); //导出的银行卡图片

    /**
     * Scratch list for the PDF image export; filled on a worker thread and cleared on the UI
     * thread once the share or failure toast is done.
     */
    private List<String> exportImagePaths = new ArrayList<>();
    /**
     * Scratch list for the JPG share, cleared right after shareImages is called so the next export
     * starts empty.
     */
    private List<File> selectedFiles = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_main);
        // Must run after setContentView, since every view it looks up comes from the layout set
        // there.
        initView();
    }

    private void initView() {
        progressBar = findViewById(R.id.progress);
        // Stays visible until the loader thread has filled recordItems and handed it to the
        // adapter.
        progressBar.setVisibility(View.VISIBLE);
        recordGrid = findViewById(R.id.mineMainview);

        // recordItems is still empty here; the grid fills once the loader thread calls setItems.
        adapter = new HistoryAdapter(recordItems, this);
        recordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap toggles the item's selection; otherwise it opens the record's
                // editor according to pageIndex.
                if (adapter.isEditMode()) {
                    // Deselect undoes the add below field by field; List.remove(Object) drops only
                    // the first equal element, so a value selected twice through two items leaves
                    // one copy behind.
                    if (recordItems.get(position).isSelected()) {
                        recordItems.get(position).setSelected(false);
                        selectedItems.remove(recordItems.get(position));
                        if (recordItems.get(position).getSource() != null) {
                            selectedTexts.remove(recordItems.get(position).getSource());
                        }

                        if (recordItems.get(position).getRemark() != null) {
                            selectedPicturePaths.remove(recordItems.get(position).getRemark());
                        }

                        if (recordItems.get(position).getName() != null) {
                            selectedEditPaths.remove(recordItems.get(position).getName());
                        }

                        if (recordItems.get(position).getCategory() != null) {
                            selectedBankCardPaths.remove(recordItems.get(position).getCategory());
                        }
                    } else {
                        // Only non-null fields are added. A text scan adds its source and remark,
                        // an ID card adds only its name (edited picture path), and a bank card
                        // adds its category and name.
                        recordItems.get(position).setSelected(true);
                        selectedItems.add(recordItems.get(position));
                        if (recordItems.get(position).getSource() != null) {
                            selectedTexts.add(recordItems.get(position).getSource());
                        }

                        if (recordItems.get(position).getRemark() != null) {
                            selectedPicturePaths.add(recordItems.get(position).getRemark());
                        }

                        if (recordItems.get(position).getName() != null) {
                            selectedEditPaths.add(recordItems.get(position).getName());
                        }

                        if (recordItems.get(position).getCategory() != null) {
                            selectedBankCardPaths.add(recordItems.get(position).getCategory());
                        }
                    }

                    // For example, after three taps that select three different items the label
                    // reads "已选择：3".
                    String selectCount = "已选择：" + selectedItems.size();
                    if (selectedCountText != null) {
                        selectedCountText.setText(selectCount);

                    }
                    adapter.refresh(selectedCountText);


                } else {
                    // pageIndex 1 opens EditTextActivity under the extra "history", 2 opens
                    // IDCardEiteActivity under "idcard", and 3 opens BankCardEiteActivity under
                    // "bancard". Each model is rebuilt by reversing the field mapping the loader
                    // used.
                    if (recordItems.get(position).getPageIndex() == 1) {

                        Intent intent = new Intent();
                        // Reverse of the text scan mapping: source becomes text, remark becomes
                        // picturesPath, tag becomes timer and date becomes name.
                        ScanningPictures pictures = new ScanningPictures();
                        pictures.setText(recordItems.get(position).getSource());
                        pictures.setPicturesPath(recordItems.get(position).getRemark());
                        pictures.setTimer(recordItems.get(position).getTag());
                        pictures.setName(recordItems.get(position).getDate());
                        pictures.setSelected(recordItems.get(position).isSelected());
                        Log.d("TAG", "onItemClick: " + pictures.getText());
                        intent.putExtra("history", pictures);
                        intent.setClass(HistoryRecordActivity.this, EditTextActivity.class);
                        startActivity(intent);
                    } else if (recordItems.get(position).getPageIndex() == 2) {
                        // Reverse of the ID card mapping: text is the front path, path is the
                        // reverse path, name is the edited picture, and date is the record name.
                        IDCardPictures pictures = new IDCardPictures();
                        pictures.setPositivePath(recordItems.get(position).getText());
                        pictures.setReversePath(recordItems.get(position).getPath());
                        pictures.setEitePicturePath(recordItems.get(position).getName());
                        pictures.setName(recordItems.get(position).getDate());
                        pictures.setTimer(recordItems.get(position).getTag());
                        pictures.setSelected(recordItems.get(position).isSelected());
                        Intent intent = new Intent();
                        intent.setClass(HistoryRecordActivity.this, IDCardEiteActivity.class);
                        intent.putExtra("idcard", pictures);
                        startActivity(intent);
                    } else if (recordItems.get(position).getPageIndex() == 3) {

                        // Reverse of the bank card mapping: category is the card image path and
                        // name is the edited picture path.
                        BankCardPictures pictures = new BankCardPictures();
                        pictures.setBankcardPath(recordItems.get(position).getCategory());
                        pictures.setEitePicturePath(recordItems.get(position).getName());
                        pictures.setName(recordItems.get(position).getDate());
                        pictures.setTimer(recordItems.get(position).getTag());
                        pictures.setSelected(recordItems.get(position).isSelected());
                        Intent intent = new Intent();
                        intent.setClass(HistoryRecordActivity.this, BankCardEiteActivity.class);
                        intent.putExtra("bancard", pictures);
                        startActivity(intent);
                    }
                }
            }
        });
        recordGrid.setAdapter(adapter);
        // Database reads and thumbnail decoding run off the UI thread. Rows are appended kind by
        // kind (all text scans, then ID cards, then bank cards), so the grid is grouped by kind in
        // that order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanningPictures = LitePal.findAll(ScanningPictures.class);
                idCardPictures = LitePal.findAll(IDCardPictures.class);
                bankCardPictures = LitePal.findAll(BankCardPictures.class);
                for (int i = 0; i < scanningPictures.size(); i++) {
                    ScanItem scanItem = new ScanItem();
                    scanItem.setSource(scanningPictures.get(i).getText());
                    scanItem.setRemark(scanningPictures.get(i).getPicturesPath());
                    scanItem.setTag(scanningPictures.get(i).getTimer());
                    scanItem.setDate(scanningPictures.get(i).getName());
                    scanItem.setSelected(false);
                    // Thumbnail is decoded from the scan's picture path with the same 61, 121
                    // arguments used for all three kinds.
                    Bitmap bitmap = BitmapUtils.decodeThumbnail(scanningPictures.get(i).getPicturesPath(),
                            61, 121);
                    scanItem.setBitmap(bitmap);
                    // pageIndex is the only marker of kind; opening, deleting and the field
                    // mapping all branch on it.
                    scanItem.setPageIndex(1);
                    recordItems.add(scanItem);
                }

                for (int i = 0; i < idCardPictures.size(); i++) {
                    ScanItem scanItem = new ScanItem();
                    // For ID card records (pageIndex 2): text is the front path, path is the
                    // reverse path, name is the edited picture path, and date is the record name.
                    // source and remark are never set here, so these items add nothing to
                    // selectedTexts or selectedPicturePaths.
                    scanItem.setText(idCardPictures.get(i).getPositivePath());
                    scanItem.setPath(idCardPictures.get(i).getReversePath());
                    scanItem.setName(idCardPictures.get(i).getEitePicturePath());
                    scanItem.setDate(idCardPictures.get(i).getName());
                    scanItem.setTag(idCardPictures.get(i).getTimer());
                    scanItem.setSelected(false);
                    // ID card thumbnails come from the front-side image.
                    Bitmap bitmap = BitmapUtils.decodeThumbnail(idCardPictures.get(i).getPositivePath(), 61, 121);
                    scanItem.setBitmap(bitmap);
                    scanItem.setPageIndex(2);
                    recordItems.add(scanItem);
                }

                for (int i = 0; i < bankCardPictures.size(); i++) {
                    ScanItem scanItem = new ScanItem();
                    // Bank card items set only category, name, date and tag, so they add nothing
                    // to selectedTexts or selectedPicturePaths.
                    scanItem.setCategory(bankCardPictures.get(i).getBankcardPath());
                    scanItem.setName(bankCardPictures.get(i).getEitePicturePath());
                    scanItem.setDate(bankCardPictures.get(i).getName());
                    scanItem.setTag(bankCardPictures.get(i).getTimer());
                    scanItem.setSelected(false);
                    Bitmap bitmap = BitmapUtils.decodeThumbnail(bankCardPictures.get(i).getBankcardPath(), 61, 121);
                    scanItem.setBitmap(bitmap);
                    scanItem.setPageIndex(3);
                    recordItems.add(scanItem);
                }

                // Back on the UI thread: hides the spinner and gives the filled list to the
                // adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        adapter.setItems(recordItems);
                    }
                });
            }
        }).start();
        ImageView returnButton = findViewById(R.id.xuanzheqi);
        returnButton.setOnClickListener(this);

        editButton = findViewById(R.id.edit_text);
        editButton.setOnClickListener(this);

        bottomBar = findViewById(R.id.di_bu);
        // Delete, export and select-all live in this bar, which is shown only while edit mode is
        // on.
        bottomBar.setVisibility(View.GONE);

        TextView deleteButton = findViewById(R.id.shanchu);
        deleteButton.setOnClickListener(this);

        TextView exportButton = findViewById(R.id.daochu);
        exportButton.setOnClickListener(this);

        selectedCountText = findViewById(R.id.yixuantext);

        TextView selectAllButton = findViewById(R.id.yixuanzhe);
        selectAllButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xuanzheqi:
                finish();
                break;
            case R.id.edit_text:
                // Edit mode can be entered only when records exist; otherwise a toast is shown.
                // Turning edit mode off leaves the current selection flags and lists as they are.
                if (recordItems != null && recordItems.size() > 0) {
                    if (adapter.isEditMode()) {
                        adapter.setEditMode(false);
                        adapter.notifyDataSetChanged();
                        bottomBar.setVisibility(View.GONE);
                    } else {
                        adapter.setEditMode(true);
                        adapter.notifyDataSetChanged();
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(this, "未检测到可编辑文件", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.yixuanzhe:
                // Only items whose state actually changes touch the lists, so nothing is added or
                // removed twice. For example, with 5 items and 2 already selected, select-all adds
                // the other 3 and the label shows 5.
                if (allSelected) {
                    progressBar.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < recordItems.size(); i++) {
                                if (recordItems.get(i).isSelected()) {
                                    recordItems.get(i).setSelected(false);
                                    selectedItems.remove(recordItems.get(i));

                                    if (recordItems.get(i).getSource() != null) {
                                        selectedTexts.remove(recordItems.get(i).getSource());
                                    }

                                    if (recordItems.get(i).getRemark() != null) {
                                        selectedPicturePaths.remove(recordItems.get(i).getRemark());
                                    }

                                    if (recordItems.get(i).getName() != null) {
                                        selectedEditPaths.remove(recordItems.get(i).getName());
                                    }

                                    if (recordItems.get(i).getCategory() != null) {
                                        selectedBankCardPaths.remove(recordItems.get(i).getCategory());
                                    }
                                }
                            }

                            // The count, spinner and adapter are updated only after the loop ends,
                            // and allSelected flips at the same point.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    String selectCount = "已选择：" + selectedItems.size();
                                    if (selectedCountText != null) {
                                        selectedCountText.setText(selectCount);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();

                                    allSelected = false;
                                }
                            });
                        }
                    }).start();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < recordItems.size(); i++) {
                                if (!recordItems.get(i).isSelected()) {
                                    recordItems.get(i).setSelected(true);
                                    selectedItems.add(recordItems.get(i));

                                    if (recordItems.get(i).getSource() != null) {
                                        selectedTexts.add(recordItems.get(i).getSource());
                                    }

                                    if (recordItems.get(i).getRemark() != null) {
                                        selectedPicturePaths.add(recordItems.get(i).getRemark());
                                    }

                                    if (recordItems.get(i).getName() != null) {
                                        selectedEditPaths.add(recordItems.get(i).getName());
                                    }

                                    if (recordItems.get(i).getCategory() != null) {
                                        selectedBankCardPaths.add(recordItems.get(i).getCategory());
                                    }
                                }
                            }

                            // Same UI update as the clear branch, except that allSelected becomes
                            // true so the next press clears the selection.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String selectCount = "已选择：" + selectedItems.size();
                                    if (selectedCountText != null) {
                                        selectedCountText.setText(selectCount);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();

                                    allSelected = true;
                                }
                            });
                        }
                    }).start();

                }

                break;
            case R.id.daochu:
                showExportMenu();

                break;
            case R.id.shanchu:
                // Runs only when records exist; if none is selected the loop removes nothing and
                // only the label and adapter are refreshed.
                if (recordItems != null && recordItems.size() > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < recordItems.size(); i++) {
                                if (recordItems.get(i).isSelected()) {
                                    // The item leaves every selection list before its row and
                                    // files go, so the count shown afterwards covers only what
                                    // remains.
                                    selectedItems.remove(recordItems.get(i));
                                    selectedTexts.remove(recordItems.get(i).getSource());
                                    selectedPicturePaths.remove(recordItems.get(i).getRemark());
                                    selectedEditPaths.remove(recordItems.get(i).getName());
                                    selectedBankCardPaths.remove(recordItems.get(i).getCategory());
                                    if (recordItems.get(i).getPageIndex() == 1) {
                                        // The row is matched on its name column using the ScanItem
                                        // date, which holds the record name; every row with that
                                        // name is deleted, along with the picture file.
                                        LitePal.deleteAll(ScanningPictures.class, "name==?", recordItems.get(i).getDate());
                                        FileUtils.deleteFile(recordItems.get(i).getRemark());
                                    } else if (recordItems.get(i).getPageIndex() == 2) {
                                        // ID cards own three files: front, reverse and edited
                                        // picture.
                                        LitePal.deleteAll(IDCardPictures.class, "name==?", recordItems.get(i).getDate());
                                        FileUtils.deleteFile(recordItems.get(i).getText());
                                        FileUtils.deleteFile(recordItems.get(i).getPath());
                                        FileUtils.deleteFile(recordItems.get(i).getName());
                                    } else if (recordItems.get(i).getPageIndex() == 3) {
                                        // Bank cards own two files: the card image and the edited
                                        // picture.
                                        LitePal.deleteAll(BankCardPictures.class, "name==?", recordItems.get(i).getDate());
                                        FileUtils.deleteFile(recordItems.get(i).getCategory());
                                        FileUtils.deleteFile(recordItems.get(i).getName());
                                    }
                                    recordItems.remove(i);
                                    // the next item has moved into this index
                                    i--;
                                }
                            }
                            // After deletion the label shows the remaining selection count and the
                            // adapter redraws from the shortened recordItems.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String selectCount = "已选择：" + selectedItems.size();
                                    if (selectedCountText != null) {
                                        selectedCountText.setText(selectCount);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 显示导出菜单
     */
    public void showExportMenu() {

        // Builds a sheet of export buttons over the current selection lists; each export runs its
        // file work on a worker thread and shares the result from the UI thread.
        PromptDialog dialog = new PromptDialog(this);
        dialog.getDefaultBuilder().touchAble(true).round(3.0f).loadingDuration(3000L);
        PromptButton cancelButton = new PromptButton("取消", null);
        cancelButton.setTextColor(Color.parseColor("#1E78FF"));
        cancelButton.setTextSize(18.0f);

        // The title button has no listener and does not dismiss the sheet, so it acts as a header.
        PromptButton titleButton = new PromptButton("导出", null);
        titleButton.setDismissAfterClick(false);
        titleButton.setTextColor(Color.parseColor("#969696"));
        titleButton.setTextSize(15.0f);

        // TXT export: joins the selected texts with ShareHelper.joinWithComma, saves them with the
        // "txt" argument, and shares the file only when a path came back.
        PromptButton txtButton = new PromptButton("TXT文本", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {
                Toast.makeText(HistoryRecordActivity.this, "TXT文本", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // txtContent and exportFilePath are fields shared by all three text
                        // exports, so each run overwrites what the previous one left.
                        txtContent = ShareHelper.joinWithComma(selectedTexts);
                        exportFilePath = ShareHelper.saveTextToFile(txtContent, "txt");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Log.d("TAG", "runnnnn: " + txtContent);
                                if (exportFilePath != null) {
                                    ShareHelper.shareFile(exportFilePath, HistoryRecordActivity.this);
                                }
                            }
                        });
                    }
                }).start();


            }
        });
        txtButton.setTextColor(Color.parseColor("#00AF78"));
        txtButton.setTextSize(15.0f);

        // WORD export: the same plain joined text as TXT, saved with the "doc" argument instead.
        PromptButton wordButton = new PromptButton("WORD文本", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {
                Toast.makeText(HistoryRecordActivity.this, "WORD文本", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.VISIBLE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        txtContent = ShareHelper.joinWithComma(selectedTexts);
                        exportFilePath = ShareHelper.saveTextToFile(txtContent, "doc");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Log.d("TAG", "runnnnn: " + txtContent);
                                if (exportFilePath != null) {
                                    ShareHelper.shareFile(exportFilePath, HistoryRecordActivity.this);
                                }
                            }
                        });
                    }
                }).start();


            }
        });
        wordButton.setTextColor(Color.parseColor("#00AF78"));
        wordButton.setTextSize(15.0f);

        // PDF text export: the path is taken first and createTextPdf writes the joined text to it;
        // the share runs whenever that path is non-null.
        PromptButton pdfTextButton = new PromptButton("PDF文本", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {
                Toast.makeText(HistoryRecordActivity.this, "PDF文本", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        txtContent = ShareHelper.joinWithComma(selectedTexts);
                        exportFilePath = ShareHelper.getScanFilePath("pdf");
                        PdfCreator.createTextPdf(txtContent, exportFilePath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Log.d("TAG", "runnnnn: " + txtContent);
                                if (exportFilePath != null) {
                                    ShareHelper.shareFile(exportFilePath, HistoryRecordActivity.this);
                                }
                            }
                        });
                    }


                }).start();


            }
        });
        pdfTextButton.setTextColor(Color.parseColor("#00AF78"));
        pdfTextButton.setTextSize(15.0f);

        // PDF image export: one page source per path, gathered as text scan pictures, then edited
        // pictures, then bank card images.
        PromptButton pdfImageButton = new PromptButton("PDF图片", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {
                Toast.makeText(HistoryRecordActivity.this, "PDF图片", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.VISIBLE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, one text scan plus one bank card gives three images in this
                        // order: the scan picture, the bank card's edited picture, then its
                        // original card image.
                        for (int i = 0; i < selectedPicturePaths.size(); i++) {
                            exportImagePaths.add(selectedPicturePaths.get(i));
                        }

                        for (int i = 0; i < selectedEditPaths.size(); i++) {
                            exportImagePaths.add(selectedEditPaths.get(i));
                        }
                        for (int i = 0; i < selectedBankCardPaths.size(); i++) {
                            exportImagePaths.add(selectedBankCardPaths.get(i));
                        }

                        pdfFilePath = ShareHelper.getScanFilePath("pdf");
                        // A failure while building the PDF clears pdfFilePath, so the share below
                        // is skipped and a toast tells so.
                        try {
                            PdfCreator.createImagePdf(pdfFilePath, exportImagePaths);
                        } catch (Exception e) {
                            e.printStackTrace();
                            pdfFilePath = null;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared here rather than on the worker thread, so the list is
                                // emptied only after the PDF has been built.
                                exportImagePaths.clear();
                                progressBar.setVisibility(View.GONE);
                                if (pdfFilePath != null) {
                                    ShareHelper.shareImage(HistoryRecordActivity.this,pdfFilePath);
                                } else {
                                    Toast.makeText(HistoryRecordActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }
                }).start();


            }
        });
        pdfImageButton.setTextColor(Color.parseColor("#00AF78"));
        pdfImageButton.setTextSize(15.0f);

        // JPG export: wraps the same three path lists, in the same order, as File objects and
        // shares them together.
        PromptButton jpgButton = new PromptButton("JPG图片", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {
                Toast.makeText(HistoryRecordActivity.this, "JPG图片", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < selectedPicturePaths.size(); i++) {
                            selectedFiles.add(new File(selectedPicturePaths.get(i)));
                        }

                        for (int i = 0; i < selectedEditPaths.size(); i++) {
                            selectedFiles.add(new File(selectedEditPaths.get(i)));
                        }
                        for (int i = 0; i < selectedBankCardPaths.size(); i++) {
                            selectedFiles.add(new File(selectedBankCardPaths.get(i)));
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                ShareHelper.shareImages(HistoryRecordActivity.this,selectedFiles);
                                // Cleared after the share call so the next JPG export does not
                                // send these files again.
                                selectedFiles.clear();

                            }
                        });
                    }
                }).start();


            }
        });
        jpgButton.setTextColor(Color.parseColor("#00AF78"));
        jpgButton.setTextSize(15.0f);

        // Styles the sheet text, then shows the sheet with an empty title, passing the buttons
        // with cancel first and the title last.
        dialog.getAlertDefaultBuilder().textSize(15.0f).textColor(Color.parseColor("#00AF78"));
        dialog.showAlertSheet("", true,
                cancelButton, jpgButton, pdfImageButton, pdfTextButton, wordButton, txtButton, titleButton);


    }

    @Override
    protected void onDestroy() {

        // Hides the spinner before the activity is torn down, since worker threads may have left
        // it visible.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        super.onDestroy();
    }
}
