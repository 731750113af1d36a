/*
 * Builds a PDF report of safety remarks inside a slide-up dialog. The user picks a report date,
 * which reloads the remarks from the local database, adds a signature image, enters a title and
 * presses the generate button. With the photo switch off the PDF is written at once. With it on,
 * the attachment list for the current remarks is fetched, stored locally and walked one entry at a
 * time, downloading each file not yet on disk, and the PDF is written only after the last entry.
 * safetyItemList is the shared state that the date picker, the clear action and filter replace,
 * and that both the attachment request and the PDF read, while the generate button's text doubles
 * as its state.
 */
package com.selvatro.safetyfirst_android.controllers.safetyRemarks.reviewList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.selvatro.safetyfirst_android.R;
import com.selvatro.safetyfirst_android.api.SafetyAPI;
import com.selvatro.safetyfirst_android.bases.BaseDialogFragment;
import com.selvatro.safetyfirst_android.business.ApplicationClass;
import com.selvatro.safetyfirst_android.constants.APIRequestCode;
import com.selvatro.safetyfirst_android.constants.CommonConstants;
import com.selvatro.safetyfirst_android.controllers.safetyRemarks.addAction.DatePickerFragment;
import com.selvatro.safetyfirst_android.dao.SyncDBTransaction;
import com.selvatro.safetyfirst_android.helpers.DateHelper;
import com.selvatro.safetyfirst_android.helpers.DecodeFileHelper;
import com.selvatro.safetyfirst_android.helpers.ImageHelper;
import com.selvatro.safetyfirst_android.helpers.PDFFooterHelper;
import com.selvatro.safetyfirst_android.listeners.ErrorResponseHandler;
import com.selvatro.safetyfirst_android.models.Attachment;
import com.selvatro.safetyfirst_android.models.FilterDataList;
import com.selvatro.safetyfirst_android.models.Project;
import com.selvatro.safetyfirst_android.models.SafetyItem;
import com.selvatro.safetyfirst_android.models.SafetyItemData;
import com.selvatro.safetyfirst_android.models.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DialogFragmentExportPDF extends BaseDialogFragment {

    private EditText etPDFTitle;
    private Button btnClear, btnGenerateReport;
    private ImageView ivCanvas;
    private View canvasView;
    private SyncDBTransaction dbTransaction;
    private ApplicationClass applicationClass;
    private RequestQueue requestQueue;
    private ErrorResponseHandler errorResponseHandler;
    /**
     * safetyItemList holds the remarks that go into the report; safetyItemCopy is the snapshot
     * taken in initData that filter searches, so narrowing the list never loses items.
     */
    private List<SafetyItem> safetyItemList, safetyItemCopy;
    private List<FilterDataList> filterDataLists;
    private User user;
    private Project selectedProject;
    private File file, reportGeneratedFile;
    private TextView tvCancel, tvReportPath, tvDownloadingImages, tvReportDate, tvClearReportDate;
    /**
     * Signature bitmap read from CommonConstants.storedPath; null means no signature, which blocks
     * generation in onClick.
     */
    private Bitmap bmpHolder;
    private String fileName = "";
    /**
     * Index into attachmentList of the entry being checked or downloaded; it is reset to 0 before
     * each walk and advanced once per entry.
     */
    private int attachmentPosition = 0;
    private SafetyItemData selectedFilterParams;
    /**
     * Filled from the local database for every remark in safetyItemList once the attachments
     * request ends, successfully or by connection failure.
     */
    private List<Attachment> attachmentList;
    private Bitmap bmpSignature;
    private Button btnAddSignature;
    private String searchText = "";
    private String selectedReportDate = "";
    private TabLayout tabTime;
    private boolean isMultipleSelected = false;
    private SwitchCompat switchPhotos;
    /**
     * These values only choose the generate button's text in toggleGenerateReportButton, so they
     * just need to differ from each other.
     */
    private static final int STATUS_GENERATE = 100;
    private static final int STATUS_GENERATING = 200;
    private static final int STATUS_PREVIEW = 300;

    /**
     * The bundle, which may be null, becomes the fragment arguments.
     */
    public static DialogFragmentExportPDF createInstance(@Nullable Bundle bundle) {
        DialogFragmentExportPDF dialogFragmentExportPDF = new DialogFragmentExportPDF();
        dialogFragmentExportPDF.setArguments(bundle);
        return dialogFragmentExportPDF;
    }

    @Override
    public void initMain() {
        setLayoutId(R.layout.dialog_fragment_export);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        dbTransaction = new SyncDBTransaction(getActivity());
        applicationClass = ApplicationClass.getInstance();
        requestQueue = applicationClass.getRequestQueue();
        errorResponseHandler = new ErrorResponseHandler(this);
        safetyItemList = new ArrayList<SafetyItem>();
        safetyItemCopy = new ArrayList<SafetyItem>();
        filterDataLists = new ArrayList<>();
        selectedFilterParams = new SafetyItemData();
        attachmentList = new ArrayList<>();
        // Items are loaded only when the fragment is recreated from saved state. A multiple
        // selection reloads the items marked as selected; otherwise today's date becomes the
        // due-date filter and the items for it are queried. The filter snapshot is copied from
        // whichever list was loaded.
        if (savedInstanceState != null) {
            selectedFilterParams = savedInstanceState.getParcelable("key-filter-param");
            isMultipleSelected = savedInstanceState.getBoolean("multiple-selection", false);
            if (isMultipleSelected) {
                safetyItemList.addAll(dbTransaction.getSelectedSafetyItems(SafetyItem.class));
            } else {
                selectedReportDate = DateHelper.getCurrentFormattedDate();
                selectedFilterParams.setDueDate(selectedReportDate);
                safetyItemList.addAll(dbTransaction.getActionsByDate(SafetyItem.class, selectedFilterParams, filterDataLists));
            }
            safetyItemCopy.addAll(safetyItemList);
        }

        // The project is matched by the application's current project id and the user is the first
        // stored User; both are read when the PDF is written.
        selectedProject = (Project) dbTransaction.getDynamicRealmObject(Project.class, "projectId", applicationClass.getProjectId());
        user = (User) dbTransaction.getFirstObject(User.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the three request tags stops Volley from delivering attachment or download
        // responses after the dialog is gone.
        requestQueue.cancelAll("REQUEST-PDF");
        requestQueue.cancelAll("download-image");
        requestQueue.cancelAll("download-doc-file");
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        setViewToAnimate(view.findViewById(R.id.rlParent));
        setAnimationEnter(R.anim.anim_slide_up_enter);
        setAnimationExit(R.anim.anim_slide_down_exit);
        etPDFTitle = (EditText) view.findViewById(R.id.etPDFTitle);
        btnClear = (Button) view.findViewById(R.id.btnClear);
        btnGenerateReport = (Button) view.findViewById(R.id.btnGenerateReport);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvReportPath = (TextView) view.findViewById(R.id.tvReportPath);
        tvDownloadingImages = (TextView) view.findViewById(R.id.tvDownloadingImages);
        tvReportDate = (TextView) view.findViewById(R.id.tvReportDate);
        ivCanvas = (ImageView) view.findViewById(R.id.ivCanvas);
        btnAddSignature = (Button) view.findViewById(R.id.btnAddSignature);
        tabTime = (TabLayout) view.findViewById(R.id.tabTime);
        switchPhotos = (SwitchCompat) view.findViewById(R.id.switchAttachPhoto);
        tvClearReportDate = (TextView) view.findViewById(R.id.tvClearReport);
        // A signature file left from earlier is shown at once, rotated by 90 degrees; generatePDF
        // applies the same rotation when drawing it.
        final File imgFile = new File(CommonConstants.storedPath);
        if (imgFile.isFile()) {
            bmpHolder = ImageHelper.rotateImage(CommonConstants.storedPath);
            ivCanvas.setImageBitmap(ImageHelper.rotateBitmap(bmpHolder, 90));
        }
        // Sets today's date as the label and the due-date filter only; no items are queried here.
        onReportDateSelected(DateHelper.getCurrentFormattedDate());
        initTab();
        setListeners();
    }

    private void initTab() {
    }

    private void setListeners() {
        tvCancel.setOnClickListener(this);
        tvReportDate.setOnClickListener(this);
        btnGenerateReport.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnAddSignature.setOnClickListener(this);
        tvClearReportDate.setOnClickListener(this);
    }

    private void viewPdf(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ImageHelper.getFileUri(getActivity(), file), "application/pdf");
        // The read grant lets the external viewer open the file URI, and NO_HISTORY keeps the
        // viewer out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        hideParent();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnAddSignature:
                showSignatureView();
                break;
            case R.id.btnClear:
                // Dropping the bitmap blocks generation until a new signature is added.
                bmpHolder = null;
                ivCanvas.setImageBitmap(bmpHolder);
                break;
            case R.id.tvClearReport:
                // Clearing the date reloads items with an empty due date in the filter params;
                // unlike picking a date, the result replaces the list even when it is empty.
                selectedReportDate = "";
                tvReportDate.setText(selectedReportDate);
                selectedFilterParams.setDueDate(selectedReportDate);
                safetyItemList.clear();
                safetyItemList.addAll(dbTransaction.getActionsByDate(SafetyItem.class, selectedFilterParams, filterDataLists));
                break;
            case R.id.tvReportDate:
                showDatePicker();
                break;
            case R.id.btnGenerateReport:
                // A button reading Preview means a report was already written, so the press opens
                // reportGeneratedFile instead of generating again.
                if (btnGenerateReport.getText().toString().equals(getString(R.string.export_preview))) {
                    viewPdf(reportGeneratedFile);
                    break;
                }
                // Checks run in order: signature, then at least one item, then a non-empty title;
                // the first failing check ends the press.
                if (bmpHolder == null) {
                    Toast.makeText(getContext(), "Please add signature", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (safetyItemList.isEmpty()) {
                    showEmptyDialog();
                    return;
                }
                if (etPDFTitle.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.export_enter_pdf_title), Toast.LENGTH_SHORT).show();
                } else {
                    if (!switchPhotos.isChecked()) {
                        startGeneratingPDFReport();
                    } else {
                        // With photos on, generation waits for the attachment walk;
                        // requestImageAttachment starts it after every entry is handled.
                        tvDownloadingImages.setVisibility(View.VISIBLE);
                        toggleGenerateReportButton(STATUS_GENERATING);
                        // Downloads of an earlier press still running are dropped, so only one
                        // walk over the attachments goes on.
                        requestQueue.cancelAll("REQUEST-PDF");
                        requestQueue.cancelAll("download-image");
                        requestQueue.cancelAll("download-doc-file");
                        requestGetAttachments();
                    }
                }
                break;
            default:
                hideParent();
                break;
        }
    }

    /**
     * Rebuilds safetyItemList from the snapshot: empty text restores every item, otherwise an item
     * is kept when any of seven text fields contains the text, ignoring case and skipping null
     * fields. For example "deck" keeps an item whose deck name is "Main Deck".
     */
    public void filter(String text) {
        this.safetyItemList.clear();
        if (text.isEmpty()) {
            this.safetyItemList.addAll(safetyItemCopy);
        } else {
            text = text.toLowerCase();
            for (SafetyItem item : safetyItemCopy) {
                if ((item.getAreaName() != null && item.getAreaName().toLowerCase().contains(text)) ||
                        (item.getRemarks() != null && item.getRemarks().toLowerCase().contains(text)) ||
                        (item.getComments() != null && item.getComments().toLowerCase().contains(text)) ||
                        (item.getDeckName() != null && item.getDeckName().toLowerCase().contains(text)) ||
                        (item.getSafetyOwnerName() != null && item.getSafetyOwnerName().toLowerCase().contains(text)) ||
                        (item.getDueDate() != null && item.getDueDate().toLowerCase().contains(text)) ||
                        (item.getDisciplineName() != null && item.getDisciplineName().toLowerCase().contains(text))) {
                    this.safetyItemList.add(item);
                }
            }
        }
    }

    private void showSignatureView() {
        // The target fragment and request code send the signature dialog's result to the signature
        // case of onActivityResult, which reloads the image from storedPath.
        DialogFragmentSignature dialogFragment = new DialogFragmentSignature();
        Bundle bundle = new Bundle();
        bundle.putInt("activity-type", CommonConstants.ACTIVITY_TYPE_DIALOG_EXPORT_SIGNATURE);
        dialogFragment.setTargetFragment(this, CommonConstants.ACTIVITY_TYPE_DIALOG_EXPORT_SIGNATURE);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getFragmentManager(), "timePicker");
    }

    private void showDatePicker() {
        // The current date is passed so the picker can open on it; its result comes back in
        // onActivityResult under ACTIVITY_TYPE_DIALOG_EXPORT.
        DialogFragment dialogFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selected-date", selectedReportDate);
        bundle.putInt("activity-type", CommonConstants.ACTIVITY_TYPE_DIALOG_EXPORT);
        dialogFragment.setTargetFragment(this, CommonConstants.ACTIVITY_TYPE_DIALOG_EXPORT);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Stores the date, copies it into the due-date filter and shows it in report format; items are
     * not reloaded, so callers query afterwards when they need to.
     */
    private void onReportDateSelected(String date) {
        this.selectedReportDate = date;
        selectedFilterParams.setDueDate(selectedReportDate);
        tvReportDate.setText(DateHelper.convertStrDateToReportDate(selectedReportDate));
    }

    private void startGeneratingPDFReport() {
        toggleGenerateReportButton(STATUS_GENERATING);
        Log.i("PDF_GENERATOR", "generating...");
        fileName = etPDFTitle.getText().toString();
        // Posting with a 200 ms delay returns control to the main thread so the Generating text
        // can be drawn before generatePDF, which runs on the same thread, takes it over.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    generatePDF();
                } catch (FileNotFoundException e) {
                    // On a file or document error the button returns to Generate so the user can
                    // press again; the error is only logged.
                    toggleGenerateReportButton(STATUS_GENERATE);
                    e.printStackTrace();
                } catch (DocumentException e) {
                    toggleGenerateReportButton(STATUS_GENERATE);
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Any status other than GENERATING or PREVIEW falls to the default and shows Generate.
     */
    private void toggleGenerateReportButton(int status) {
        switch (status) {
            case STATUS_GENERATE:
            default:
                btnGenerateReport.setText(getString(R.string.export_generate));
                break;
            case STATUS_GENERATING:
                btnGenerateReport.setText(getString(R.string.export_generating));
                break;
            case STATUS_PREVIEW:
                btnGenerateReport.setText(getString(R.string.export_preview));
                break;
        }
    }

    private void showReportPath() {
        tvReportPath.setText(String.format("%s %s", getString(R.string.export_report_path), reportGeneratedFile.getPath()));
        tvReportPath.setVisibility(View.VISIBLE);
    }

    private void generatePDF() throws FileNotFoundException, DocumentException {
        // The report goes to a subfolder of the public Downloads directory, and mkdir creates only
        // that last level. The title becomes the file name, so a title of "Deck A" writes "Deck
        // A.pdf" there, and opening the stream replaces an earlier file of the same name.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.export_report_generated_path));
        if (!folder.exists()) {
            folder.mkdir();
            Log.i("PDF_GENERATOR", "Pdf Directory created");
        }
        String targetPdf = folder + File.separator + fileName + ".pdf";
        reportGeneratedFile = new File(targetPdf);

        FileOutputStream fOut = new FileOutputStream(reportGeneratedFile);
        // A4 with 20-pt side margins and 60-pt top and bottom margins; the footer helper is set as
        // page event before document.open so it is in place from the first page.
        Document document = new Document(PageSize.A4, 20, 20, 60, 60);
        document.setMarginMirroring(false);
        PdfWriter writer = PdfWriter.getInstance(document, fOut);
        String issuedBy = String.format("%s %s %s (%s)", getString(R.string.export_issued_by), user.getFirstName(),user.getLastName(), DateHelper.getCurrentFormattedDateForPDF());

        PDFFooterHelper footerHelper = new PDFFooterHelper(getActivity(), fileName, issuedBy, getString(R.string.export_powered_by));
        writer.setPageEvent(footerHelper);
        //open the document
        document.open();
        // Four columns: each item row fills all four, either as a photo cell plus a three-wide
        // text cell or as one four-wide text cell.
        PdfPTable table = new PdfPTable(4);
        Font catFont = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL, BaseColor.DARK_GRAY);
        Font infoFont = new Font(Font.FontFamily.HELVETICA, 16, Font.NORMAL, BaseColor.DARK_GRAY);
        Font alertFont = new Font(Font.FontFamily.HELVETICA, 16, Font.NORMAL, BaseColor.RED);
        Font titleFont = new Font(Font.FontFamily.HELVETICA, 32, Font.BOLD, BaseColor.DARK_GRAY);
        Font titleFontBlue = new Font(Font.FontFamily.HELVETICA, 32, Font.BOLD, BaseColor.BLUE);

        try {
            // The logo is re-encoded as PNG at quality 100 and scaled to fit a 170 by 170 box
            // below four blank lines; a read failure only leaves the logo out.
            Bitmap imgBitmapLogo = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_rcl_logo)).getBitmap();
            ByteArrayOutputStream streamLogo = new ByteArrayOutputStream();
            imgBitmapLogo.compress(Bitmap.CompressFormat.PNG, 100, streamLogo);
            Image imgLogo = Image.getInstance(streamLogo.toByteArray());
            imgLogo.scaleToFit(170, 170);
            imgLogo.setAlignment(Image.ALIGN_CENTER);
            document.add(new Paragraph("\n \n \n \n"));
            document.add(imgLogo);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Paragraph projectTitle = new Paragraph(selectedProject.getProjectName(), titleFont);
        projectTitle.setAlignment(Element.ALIGN_CENTER);
        document.add(projectTitle);
        document.add(new Paragraph("\n \n \n \n"));

        LineSeparator lineSeparator = new LineSeparator();
        lineSeparator.setLineColor(BaseColor.RED);
        lineSeparator.setLineWidth(5);
        lineSeparator.setAlignment(Element.ALIGN_CENTER);
        document.add(lineSeparator);

        String projectNameTitle = String.format("%s %s\n", selectedProject.getProjectName(), selectedReportDate);
        document.add(new Phrase(projectNameTitle, titleFont));
        final File imgFile = new File(CommonConstants.storedPath);
        // The signature goes in only when its file exists, rotated by 90 degrees like the
        // on-screen preview and scaled to the same 170 by 170 box.
        if (imgFile.isFile()) {
            try {
                Bitmap imgBitmap = ImageHelper.rotateBitmap(bmpHolder, 90);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image img = Image.getInstance(stream.toByteArray());
                img.scaleToFit(170, 170);
                document.add(img);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        document.add(new Phrase(String.format("%s %s\n", user.getFirstName(), user.getLastName()), infoFont));
        document.add(new Phrase(String.format("%s \n", DateHelper.getCurrentFormattedDateWithDay()), infoFont));
        // Counts the items in the report, e.g. 12 items print "12 Issues Found".
        document.add(new Phrase(String.format("%s Issues Found", String.valueOf(safetyItemList.size())), alertFont));
        // Item rows start on a fresh page after the cover.
        document.newPage();

        for (SafetyItem item : safetyItemList) {
            boolean hasImage = false;
            // Row Left
            PdfPCell cLeft = new PdfPCell(new Phrase(""));
            cLeft.setUseVariableBorders(true);
            cLeft.setBorder(Rectangle.TOP);
            cLeft.setBorderColorTop(BaseColor.RED);
            if (switchPhotos.isChecked()) {
                // A per-item list from the database keyed by the item id, separate from the
                // attachmentList field used by the download walk.
                List<Attachment> attachmentList = new ArrayList<>();
                attachmentList.addAll(dbTransaction.getUploadFileList(Attachment.class, item.getId()));
                if (!attachmentList.isEmpty()) {
                    for (Attachment attachment : attachmentList) {
                        String uploadedPath;
                        // A name with no slash is taken as a bare file name under the app's files
                        // directory and attachment folder; a name with a slash is used as the full
                        // path.
                        if (!attachment.getUploadedName().contains("/")) {
                            uploadedPath = String.format("%s/%s/%s", applicationClass.getFilesDir().toString(), getString(R.string.attachment_path), attachment.getUploadedName());
                        } else {
                            uploadedPath = attachment.getUploadedName();
                        }
                        try {

                            // Each photo is decoded at a sample size aimed at 300 by 300 and
                            // followed by a blank line. A read error adds an empty paragraph and
                            // skips that photo, and hasImage turns true once any photo is added.
                            Bitmap bm = DecodeFileHelper.decodeSampledBitmapFromFile(uploadedPath, 300, 300);
                            ByteArrayOutputStream streamAttachment = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.PNG, 100, streamAttachment);
                            Image img = Image.getInstance(streamAttachment.toByteArray());
                            cLeft.addElement(img);
                            cLeft.addElement(new Paragraph("\n"));
                            hasImage = true;
                        } catch (IOException e) {
                            cLeft.addElement(new Paragraph(""));
                            e.printStackTrace();
                        }
                    }
                } else
                    cLeft.addElement(new Paragraph(""));
            } else
                cLeft.addElement(new Paragraph(""));

            // Row right
            PdfPCell cRight = new PdfPCell(new Phrase(""));
            cRight.setPaddingBottom(20);
            cRight.setPaddingLeft(20);
            cRight.setUseVariableBorders(true);
            cRight.setBorder(Rectangle.TOP);
            cRight.setBorderColorTop(BaseColor.RED);
            // An item with two decoded photos gets a left cell holding both plus a three-wide text
            // cell, while an item with none gets only a four-wide text cell, so each row spans
            // four columns.
            if (hasImage) {
                table.addCell(cLeft);
                cRight.setColspan(3);
            } else {
                cRight.setColspan(4);
            }

            // The text cell stacks the upper-cased title (empty when null), the remarks, the
            // assignee and the created date.
            if (item.getRemarkTitle() != null)
                cRight.addElement(new Phrase(item.getRemarkTitle().toUpperCase()));
            else
                cRight.addElement(new Phrase(""));
            cRight.addElement(new Phrase(item.getRemarks()));
            cRight.addElement(new Phrase(item.getAssignedTo()));
            cRight.addElement(new Phrase(DateHelper.convertStrDateToPDFItemDate(item.getCreatedDate())));
            table.addCell(cRight);
        }

        // The table is added once after all rows; close finishes the file, after which the button
        // switches to Preview and the path is shown.
        document.add(table);
        document.close();
        toggleGenerateReportButton(STATUS_PREVIEW);
        showReportPath();
    }

    private void showEmptyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("No Data Found.");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            // The only button just dismisses the dialog; nothing changes in the list.
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    /**
     * 1011 is the date picker result. The items are replaced only when the new date has any. If it
     * has none, the empty dialog is shown and the previous items stay with their date.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CommonConstants.ACTIVITY_TYPE_DIALOG_EXPORT:
                if (resultCode == Activity.RESULT_OK) {
                    String previousDate = selectedReportDate;
                    onReportDateSelected(data.getStringExtra("selected-date"));
                    List<SafetyItem> safetyItemListForDate = new ArrayList<>();
                    safetyItemListForDate.addAll(dbTransaction.getActionsByDate(SafetyItem.class, selectedFilterParams, filterDataLists));
                    if (safetyItemListForDate.isEmpty()) {
                        showEmptyDialog();
                        onReportDateSelected(previousDate);
                    } else {
                        safetyItemList.clear();
                        safetyItemList.addAll(safetyItemListForDate);
                    }
                }
                break;
            case CommonConstants.ACTIVITY_TYPE_DIALOG_EXPORT_SIGNATURE:
                // The signature case does not check resultCode; it reloads the image whenever the
                // file exists.
                final File imgFile = new File(CommonConstants.storedPath);
                if (imgFile.isFile()) {
                    bmpHolder = ImageHelper.rotateImage(CommonConstants.storedPath);
                    ivCanvas.setImageBitmap(ImageHelper.rotateBitmap(bmpHolder, 90));
                }
                break;
        }
    }

    @Override
    protected void handleRefreshToken() {
        // Re-sends the request that was current; both download codes call requestImageAttachment
        // at the same position, which again picks image or document from the path.
        switch (getCurrentRequest()) {
            case APIRequestCode.CODE_GET_ATTACHMENTS:
                requestGetAttachments();
                break;
            case APIRequestCode.CODE_DOWNLOAD_IMAGE:
                requestImageAttachment(attachmentPosition);
                break;
            case APIRequestCode.CODE_DOWNLOAD_DOC_FILE:
                requestImageAttachment(attachmentPosition);
                break;
        }
    }

    @Override
    protected void handleCommonAPI(int requestCode) {
        // Each download code moves to the next entry and continues the walk. onFailed also calls
        // this after a connection failure, so a download that cannot reach the server is skipped.
        switch (requestCode) {
            case APIRequestCode.CODE_DOWNLOAD_IMAGE:
                attachmentPosition++;
                requestImageAttachment(attachmentPosition);
                break;
            case APIRequestCode.CODE_DOWNLOAD_DOC_FILE:
                attachmentPosition++;
                requestImageAttachment(attachmentPosition);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object object) {
        super.onSuccess(requestCode, object);
        switch (requestCode) {
            // Stores the fetched attachments, then reloads from the database for all current
            // remark ids so that entries stored earlier are walked too, starting from the first.
            case APIRequestCode.CODE_GET_ATTACHMENTS:
                handleGetAttachments(object);
                loadLocalUploadFile();
                attachmentPosition = 0;
                requestImageAttachment(attachmentPosition);
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, String errorResponse) {
        // A connection failure does not stop the report: the attachments request falls back to
        // locally stored entries and a failed download is skipped through handleCommonAPI. Other
        // errors go to the base class handler and do not advance the walk here.
        if (errorResponse.equalsIgnoreCase("Problem Connecting to Server")) {
            if (requestCode == APIRequestCode.CODE_GET_ATTACHMENTS) {
                loadLocalUploadFile();
                attachmentPosition = 0;
                requestImageAttachment(attachmentPosition);
            }
            handleCommonAPI(requestCode);
        } else {
            super.onFailed(requestCode, errorResponse);
        }
    }

    /**
     * Ids of the current items as a JSON array string, e.g. ids a1 and b2 give ["a1","b2"]; it
     * serves both the server request and the local lookup.
     */
    private String getRemarkIds() {
        List<String> remarkIdList = new ArrayList<>();
        for (SafetyItem safetyItem : safetyItemList) {
            remarkIdList.add(safetyItem.getId());
        }
        return new JSONArray(remarkIdList).toString();
    }

    private void requestGetAttachments() {
        // The request code is set on the error handler so its failures are reported under
        // CODE_GET_ATTACHMENTS, and the tag lets onClick and onDestroy cancel the request.
        errorResponseHandler.setRequestCode(APIRequestCode.CODE_GET_ATTACHMENTS);
        Request request = SafetyAPI.getAttachments(APIRequestCode.CODE_GET_ATTACHMENTS, getRemarkIds(), DialogFragmentExportPDF.this, errorResponseHandler);
        request.setTag("REQUEST-PDF");
        requestQueue.add(request);
    }

    private void handleGetAttachments(Object object) {
        List<Attachment> attachmentList = (List<Attachment>) object;
        dbTransaction.add(attachmentList);
    }

    private void loadLocalUploadFile() {
        attachmentList.clear();
        attachmentList.addAll(dbTransaction.getUploadFileList(Attachment.class, getRemarkIds()));
    }

    private void requestImageAttachment(int position) {
        // position + 1 <= size means position < size: with three entries positions 0, 1 and 2 are
        // handled and position 3 ends the walk, while an empty list goes straight to generation. A
        // file already on disk advances at once without a request. A missing file is queued as a
        // document download when its path contains ".doc", which also covers ".docx", and as an
        // image download otherwise.
        if (position + 1 <= attachmentList.size()) {
            Attachment attachment = attachmentList.get(position);
            String fileName = attachment.getUploadedName();
            String path = String.format("%s/%s", ImageHelper.getAttachmentPath(getActivity()), fileName);
            File file = new File(path);
            if (!file.isFile()) {
                boolean asDocument = path.contains(".doc") || path.contains(".docx") ? true : false;
                if (asDocument) {
                    requestQueue.add(downloadDocFile(attachment.getUploadedName()));
                } else {
                    requestQueue.add(downloadImage(attachment.getUploadedName()));
                }
            } else {
                attachmentPosition++;
                requestImageAttachment(attachmentPosition);
            }
        } else {
            // End of the walk: the downloading notice is hidden before the PDF is written.
            tvDownloadingImages.setVisibility(View.GONE);
            startGeneratingPDFReport();
        }
    }


    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected boolean isCustomDialog() {
        return false;
    }
}
