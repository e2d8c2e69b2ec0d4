/*
 * Final step of the add-place flow (slot 6), taking one photo from the gallery or camera and
 * submitting the place. The pick and capture intents are started on the activity. Results come
 * back through the MainActivity listener this fragment registers, then through OnUserSelectedPhoto
 * or OnUserCapturePhoto. Each result adds an attachment, and generateNewAttachmentList turns the
 * first attachment's bitmap into the Base64 PLACEIMAGESTRING and rebuilds the list. The submit
 * button runs AddPlaceOnServerStartProcess only when that string is non-empty. On success
 * resetForm clears all shared form state.
 */
package com.quabefen.wetravel.addPlaceFragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.adapter.AttachmentRCVAdapter;
import com.quabefen.wetravel.fragment.PlaceAdditingFragment;
import com.quabefen.wetravel.model.AttachmentListData;
import com.quabefen.wetravel.storage.WeTravelConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlacePhotoFragment extends Fragment implements MainActivity.UserPhotoSelectionListner {

    RecyclerView rcvAddPlacePhoto;
    Button btnSelectPhoto, btnCameraPhoto, btnAddPlaceOnPhoto;
    AttachmentRCVAdapter attachmentListAdapter;

    /**
     * Attachments shown in the list; the first one's bitmap is the one that becomes the place
     * image.
     */
    private List<AttachmentListData> attechmentList = new ArrayList<>();

    /**
     * Index of this step in PlaceAdditingFragment's shared static arrays.
     */
    int fragPosition=6;

    /**
     * Request codes passed with the activity's startActivityForResult; public static so code
     * outside this class can compare results against them.
     */
    public static int PICK_FROM_GALLERY = 134;
    public static int CAPTUR_IMAGE = 135;

    public PlacePhotoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_photo, container, false);


        rcvAddPlacePhoto = view.findViewById(R.id.rcvAddPlacePhoto);
        btnSelectPhoto = view.findViewById(R.id.btnSelectPhoto);
        btnCameraPhoto = view.findViewById(R.id.btnCameraPhoto);
        btnAddPlaceOnPhoto = view.findViewById(R.id.btnAddPlaceOnPhoto);



        ((MainActivity)getActivity()).setUserPhotoSelectionListner(this);

        PlaceAdditingFragment.invalidMessage[fragPosition]="Add Place Photo";
        // No input view is registered for this slot.
        PlaceAdditingFragment.validatedViews[fragPosition]=null;

        btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Limits the place to one photo: both pick buttons refuse while the list holds any
                // attachment.
                if (attechmentList == null || attechmentList.size() == 0) {
                    PlacePhotoFragment.this.openFolder();
                } else {
                    showOnlyOneImageAllow(btnSelectPhoto, "You can Upload only one image for place");
                }
            }
        });

        btnCameraPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (attechmentList == null || attechmentList.size() == 0) {
                    PlacePhotoFragment.this.captureImage();
                } else {
                    showOnlyOneImageAllow(btnCameraPhoto, "You can Upload only one image for place");
                }
            }
        });

        btnAddPlaceOnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submission depends on PLACEIMAGESTRING, not on the swipe flags; removing the
                // picture through the adapter clears the string and blocks it again.
                if (!PlaceAdditingFragment.PLACEIMAGESTRING.equals("")){


                    AddPlaceOnServerStartProcess process=new AddPlaceOnServerStartProcess(getContext(), new AddPlaceOnServerStartProcess.PlaceAddProcessListner() {
                        @Override
                        public void onPlaceAddDone() {
                            // Both callbacks return early when getContext() is null, which happens
                            // once the fragment is detached before the upload finishes.
                            if (getContext() == null) return;
                            Toast.makeText(getContext(), "Place Added.", Toast.LENGTH_SHORT).show();
                            // Shared state is cleared before leaving for the home screen, so a new
                            // add-place flow starts from empty values.
                            resetForm();
                            ((MainActivity)getActivity()).openHomeWithYourPlaceTab();
                        }

                        @Override
                        public void onPlaceAddToFailed(String msg) {
                            if (getContext() == null) return;
                            Toast.makeText(getContext(), "Place not added. " + msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    process.execute();
                }else {
                    showOnlyOneImageAllow(btnSelectPhoto, "Add atleast one Photo");
                }
            }
        });

        return view;
    }



    /**
     * Clears every shared place value and replaces the three per-step arrays with fresh ones of
     * ADDPLACE_FRAMSIZE. Every swipe flag becomes false and every message and view null until each
     * step's onCreateView registers again. The entry fee resets to "0", not "No Fees".
     */
    private void resetForm() {

        PlaceAdditingFragment.PLACENAME="";
        PlaceAdditingFragment.PLACEAREA="";
        PlaceAdditingFragment.PLACECITY="";
        PlaceAdditingFragment.PLACECOUNTRY="";
        PlaceAdditingFragment.PLACELATITUTE="";
        PlaceAdditingFragment.PLACELONGITUTE="";
        PlaceAdditingFragment.PLACECATEGORY="";
        PlaceAdditingFragment.PLACEENTRYFEES="0";
        PlaceAdditingFragment.PLACEBestTime="";
        PlaceAdditingFragment.PLACEDETAIL="";
        PlaceAdditingFragment.PLACEIMAGESTRING="";

        PlaceAdditingFragment.swipeValide=new boolean[PlaceAdditingFragment.ADDPLACE_FRAMSIZE];
        PlaceAdditingFragment.invalidMessage=new String[PlaceAdditingFragment.ADDPLACE_FRAMSIZE];
        PlaceAdditingFragment.validatedViews=new View[PlaceAdditingFragment.ADDPLACE_FRAMSIZE];
    }


    /**
     * Shows any message, not only the one-image notice, in a long Snackbar anchored to the given
     * button. The custom layout is placed at index 0 of a padding-free Snackbar view.
     */
    private void showOnlyOneImageAllow(Button clickbtn, String msg) {

        final Snackbar snackbar = Snackbar.make(clickbtn, "", Snackbar.LENGTH_LONG);
        View customView = getLayoutInflater().inflate(R.layout.registration_failed_layout, null);
        TextView tvRegiFailedMsg = customView.findViewById(R.id.tvRegiFailedMsg);

        tvRegiFailedMsg.setText(msg);

        Snackbar.SnackbarLayout sbLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        sbLayout.setPadding(0, 0, 0, 0);
        sbLayout.addView(customView, 0);

        snackbar.show();
    }


    /**
     * Without an output Uri the camera app returns only a small thumbnail bitmap in the result's
     * "data" extra, which manageFetchImageFromCamera reads.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getActivity().startActivityForResult(intent, CAPTUR_IMAGE);
    }

    /**
     * Asks for a single image through a chooser; because the activity starts it, the result
     * reaches this fragment only through the listener callbacks.
     */
    public void openFolder() {

        Uri downloadsUri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, downloadsUri);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        getActivity().startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_FROM_GALLERY);
    }


    /**
     * Handles both result shapes: ClipData with several Uris, or a single Uri in getData. For each
     * Uri it reads the display name from the first row of a content query, closes the cursor, and
     * decodes the full bitmap. All readable items are added, since the one-image limit is enforced
     * only by the buttons.
     */
    public void manageImageFetchFromGallery(Intent data) {

        AttachmentListData attachment = null;
        if (data.getClipData() != null) {

            int total = data.getClipData().getItemCount();
            for (int i = 0; i < total; i++) {
                Uri imgId = data.getClipData().getItemAt(i).getUri();

                Cursor cursor = getContext().getContentResolver().query(imgId, null, null, null, null);
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();

                attachment = new AttachmentListData();
                attachment.setImageName(cursor.getString(nameIndex));
                cursor.close();
                attachment.setImageID(imgId.toString());

                try {
                    attachment.setImgBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imgId));
                } catch (IOException e) {
                    e.printStackTrace();
                    // An unreadable image is not attached, so another one can be picked.
                    showOnlyOneImageAllow(btnSelectPhoto, "Photo could not be read");
                    // A decode failure skips only this item; the loop goes on with the rest of the
                    // clip.
                    continue;
                }

                attechmentList.add(attachment);

            }
        } else if (data.getData() != null) {
            Uri imgId = data.getData();

            Cursor cursor = getContext().getContentResolver().query(imgId, null, null, null, null);
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();

            attachment = new AttachmentListData();
            attachment.setImageName(cursor.getString(nameIndex));
            cursor.close();
            attachment.setImageID(imgId.toString());
            try {
                attachment.setImgBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imgId));
            } catch (IOException e) {
                e.printStackTrace();
                // An unreadable image is not attached, so another one can be picked.
                showOnlyOneImageAllow(btnSelectPhoto, "Photo could not be read");
                // A failed single pick returns before the list is rebuilt, so PLACEIMAGESTRING
                // keeps its previous value.
                return;
            }

            attechmentList.add(attachment);

        }

        generateNewAttachmentList(attechmentList);
    }

    /**
     * Wraps the camera thumbnail as an attachment named from the current time in milliseconds,
     * e.g. "capture1700000000000.jpg". The image ID is empty because no content Uri exists.
     */
    public void manageFetchImageFromCamera(Intent data) {


        Bitmap photo = (Bitmap) data.getExtras().get("data");


        AttachmentListData attachment = new AttachmentListData();
        attachment.setImageName("capture"+System.currentTimeMillis()+".jpg");
        attachment.setImageID("");

        attachment.setImgBitmap(photo);
        attechmentList.add(attachment);

        generateNewAttachmentList(attechmentList);
    }



    /**
     * Only element 0 feeds PLACEIMAGESTRING: a null bitmap or an empty list clears it. The layout
     * manager and adapter are rebuilt on every call rather than notified of changes.
     */
    private void generateNewAttachmentList(List<AttachmentListData> attechmentList) {

        if (attechmentList != null && attechmentList.size() > 0) {
            Bitmap bitmap=attechmentList.get(0).getImgBitmap();
            if (bitmap!=null){
                PlaceAdditingFragment.PLACEIMAGESTRING = WeTravelConfig.ImagetoBase64String(bitmap);
            }else {
                PlaceAdditingFragment.PLACEIMAGESTRING = "";
            }
        } else {
            PlaceAdditingFragment.PLACEIMAGESTRING = "";
        }

        rcvAddPlacePhoto.setHasFixedSize(true);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvAddPlacePhoto.setLayoutManager(manager);

        attachmentListAdapter = new AttachmentRCVAdapter(getContext(), attechmentList, new AttachmentRCVAdapter.OnAttechMentClickLinstner() {
            @Override
            public void onRemovePicClick() {
                // Removing the picture clears the Base64 string, which blocks the submit button
                // until a new photo is added.
                PlaceAdditingFragment.PLACEIMAGESTRING="";
            }
        });
        rcvAddPlacePhoto.setAdapter(attachmentListAdapter);

    }

    /**
     * Both listener methods run when MainActivity passes on a gallery or camera result for this
     * fragment.
     */
    @Override
    public void OnUserSelectedPhoto(Intent data) {
        manageImageFetchFromGallery(data);
    }

    @Override
    public void OnUserCapturePhoto(Intent data) {
        manageFetchImageFromCamera(data);
    }



}
