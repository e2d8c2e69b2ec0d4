/*
 * Drives the last step of the place editor, page 6 of the pager. It holds the single place photo
 * and sends the edited place to the server. On creation it registers with PlaceEditingActivity for
 * picker and camera results and loads the current image through Picasso as the first attachment.
 * The initial load, gallery and camera paths each append to attechmentList and call
 * generateNewAttachmentList, which Base64-encodes the first bitmap into newPlace and rebuilds the
 * list view. The gallery and camera buttons refuse while the list is non-empty. The finish button
 * needs a non-empty image string before editPlaceOnServer posts every newPlace field and closes
 * the activity on a success reply.
 */
package com.quabefen.wetravel.editPlace;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.adapter.AttachmentRCVAdapter;
import com.quabefen.wetravel.model.AttachmentListData;
import com.quabefen.wetravel.model.MessageResponse;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPlacePhoto extends Fragment implements PlaceEditingActivity.PhotoSelectedEditListner{
    RecyclerView rcvAddPlacePhoto;
    Button btnSelectPhoto,btnCameraPhoto,btnAddPlaceOnPhoto;
    AttachmentRCVAdapter attachmentListAdapter;
    /**
     * Slot in the shared per-step arrays, matching page 6 of EditPlaceViewPagerAdapter.
     */
    int fragPosition=6;
    /**
     * Request codes for the picker and the camera. The intents are started from the activity, so
     * results arrive there and are matched against these values.
     */
    public static int PICK_FROM_GALLERYEdit = 165;
    public static int CAPTUR_IMAGEEdit = 177;
    /**
     * Attachments in the order they were added; only element 0 becomes the uploaded image.
     */
    private List<AttachmentListData> attechmentList = new ArrayList<>();
    ProgressDialog progressDialog;
    // Picasso holds a Target only weakly: kept here so the load is not dropped when it is collected.
    private Target placeImageTarget;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_photo, container, false);
        rcvAddPlacePhoto = view.findViewById(R.id.rcvAddPlacePhoto);
        btnSelectPhoto = view.findViewById(R.id.btnSelectPhoto);
        btnCameraPhoto = view.findViewById(R.id.btnCameraPhoto);
        btnAddPlaceOnPhoto = view.findViewById(R.id.btnAddPlaceOnPhoto);

        ((PlaceEditingActivity)getActivity()).setPhotoSelectedEditListner(this);

        // Load the current place image so it shows as the initial attachment
        Picasso.get().load(ClientAPI.BASEURL + PlaceEditingActivity.oldPlace.getPlaceImage())
                .into(placeImageTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // On a null bitmap or a failed load nothing is added, so the list stays
                        // empty and the picker buttons stay usable.
                        if (bitmap != null) {
                            setIntialData(bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

        PlaceEditingActivity.edit_invalidMessage[fragPosition] = "Add Place Photo";
        // There is no field to flag here; this step's only check is the image test in the finish
        // button.
        PlaceEditingActivity.edit_validatedViews[fragPosition] = null;
        btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One image per place: any attachment, including the preloaded current photo,
                // blocks adding another.
                if (attechmentList != null && attechmentList.size() != 0) {
                    showOnlyOneImageAllow(btnSelectPhoto,
                            "You can Upload only one image for place");
                } else {
                    openFolder();
                }
            }
        });

        btnCameraPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attechmentList != null && attechmentList.size() != 0) {
                    showOnlyOneImageAllow(btnCameraPhoto,
                            "You can Upload only one image for place");
                } else {
                    captureImage();
                }
            }
        });
        btnAddPlaceOnPhoto.setText("Edit Finished");
        btnAddPlaceOnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string means there is no encoded image, for example after the remove
                // callback cleared it or when the first attachment has no bitmap.
                if(!PlaceEditingActivity.newPlace.getPlaceImage().equals("")) {
                    editPlaceOnServer();
                } else {
                    showOnlyOneImageAllow(btnSelectPhoto,
                            "Add atleast one Photo");
                }
            }
        });
        return view;
    }

    /**
     * Sends the post ID, all edited text fields, the coordinates as strings and the Base64 image
     * in one call, with a progress dialog shown for the wait.
     */
    private void editPlaceOnServer() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Place Editing...");
        progressDialog.show();

        ClientAPI.getRetrofit().create(ServerCallInterface.class).editPlaceOnServer(PlaceEditingActivity.newPlace.getPostID(),
                PlaceEditingActivity.newPlace.getPlaceName(),PlaceEditingActivity.newPlace.getPlaceArea(),
                PlaceEditingActivity.newPlace.getPlaceCity(),PlaceEditingActivity.newPlace.getPlaceCountry(),
                String.valueOf(PlaceEditingActivity.newPlace.getLatitude()), String.valueOf(PlaceEditingActivity.newPlace.getLongitude()),
                PlaceEditingActivity.newPlace.getCategory(),PlaceEditingActivity.newPlace.getBestTime(),PlaceEditingActivity.newPlace.getEntryFees(),
                PlaceEditingActivity.newPlace.getDetail(),PlaceEditingActivity.newPlace.getPlaceImage())
                .enqueue(new Callback<MessageResponse>() {
                    @Override
                    public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                        // The activity finishes only on an HTTP success whose body has a non-null
                        // message flagged as success. Any other response just closes the dialog,
                        // without a toast.
                        if (response.isSuccessful()) {
                            MessageResponse messageResponse = response.body();
                            if ((messageResponse != null) && (messageResponse.getMessage() != null)) {
                                if (messageResponse.isMessageSuccess()) {
                                   // The fragment may be detached by the time the callback runs,
                                   // so getActivity() is checked first.
                                   if(getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            }

                        }
                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<MessageResponse> call, Throwable t) {
                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The toast takes its context from the button view.
                        Toast.makeText(btnAddPlaceOnPhoto.getContext(), "Place not Edited.", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Wraps the server photo like a camera shot, with a timestamped name and an empty ID, so it
     * counts as the one allowed attachment.
     */
    private void setIntialData(Bitmap bitmapPhoto) {
        AttachmentListData attach = new AttachmentListData();
        attach.setImageName("capture" + System.currentTimeMillis() + ".jpg");
        attach.setImageID("");
        attach.setImgBitmap(bitmapPhoto);
        attechmentList.add(attach);
        generateNewAttachmentList(attechmentList);
    }

    public void openFolder() {
        // Builds a chooser for any image type with single selection; the result goes to the
        // activity under PICK_FROM_GALLERYEdit.
        Uri uri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DOWNLOADS).getAbsolutePath());

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        getActivity().startActivityForResult(Intent.createChooser(intent,
                "Select Picture"), PICK_FROM_GALLERYEdit);

    }
    private void captureImage(){
        // With no output URI the camera returns a small bitmap in the "data" extra, which
        // manageFetchImageFromCamera reads.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getActivity().startActivityForResult(capture, CAPTUR_IMAGEEdit);  // start intent
    }
    private void showOnlyOneImageAllow(Button btnClicked, String imageNotAllowMsg) {
        // The snackbar's own text is empty. The message appears in a custom layout inserted at
        // index 0 of the snackbar view, with the padding removed.
        Snackbar warning = Snackbar.make(btnClicked, "", Snackbar.LENGTH_LONG);
        View view = getLayoutInflater().inflate(R.layout.registration_failed_layout, null);
        TextView tvFailedReg = view.findViewById(R.id.tvRegiFailedMsg);
        tvFailedReg.setText(imageNotAllowMsg);
        Snackbar.SnackbarLayout warningLayout = (Snackbar.SnackbarLayout) warning.getView();
        warningLayout.setPadding(0, 0, 0, 0);
        warningLayout.addView(view, 0);
        warning.show();
    }
    /**
     * Reads a picker result: the ClipData items when several were returned, else the single data
     * URI. Each item takes its display name from a content-resolver query, its URI string as its
     * ID and a decoded bitmap.
     */
    public void manageImageFetchFromGallery(Intent data) {

        if (data.getClipData() != null) {
            int count = data.getClipData().getItemCount();
            for (int i = 0; i < count; i++) {
                Uri imageUri = data.getClipData().getItemAt(i).getUri();
                Cursor cursor = getContext().getContentResolver().query(imageUri,
                        null, null, null, null);
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int size = cursor.getColumnIndex(OpenableColumns.SIZE);
                // The display name is read from the first row of the query result.
                cursor.moveToFirst();

                AttachmentListData attach = new AttachmentListData();
                attach.setImageName(cursor.getString(nameIndex));
                cursor.close();
                attach.setImageID(imageUri.toString());
                try {
                    attach.setImgBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(),
                            imageUri));
                } catch (IOException e) {
                    // A failed decode still adds the item without a bitmap, which makes the
                    // encoded image "" if that item is first.
                    e.printStackTrace();
                }
                attechmentList.add(attach);
            }
        } else if (data.getData() != null) {
            final Uri uri = data.getData();
            Cursor cursor = getContext().getContentResolver().query(uri,
                    null, null, null, null);
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int size = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();

            AttachmentListData attach = new AttachmentListData();
            attach.setImageName(cursor.getString(nameIndex));
            cursor.close();
            attach.setImageID(uri.toString());
            try {
                attach.setImgBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri));
            } catch (IOException e) {
                e.printStackTrace();
            }

            attechmentList.add(attach);

        }
        // Runs even when neither branch matched, so the view is rebuilt and the image re-encoded
        // from the existing list.
        generateNewAttachmentList(attechmentList);

    }

    /**
     * Adds the camera thumbnail with a name made of "capture", the current milliseconds and
     * ".jpg", and an empty ID.
     */
    public void manageFetchImageFromCamera(Intent data) {
        Bitmap photo =  (Bitmap) data.getExtras().get("data");
        AttachmentListData attach = new AttachmentListData();
        attach.setImageName("capture" + System.currentTimeMillis() + ".jpg");
        attach.setImageID("");
        attach.setImgBitmap(photo);
        attechmentList.add(attach);
        generateNewAttachmentList(attechmentList);

    }

    /**
     * Derives newPlace's image from the first attachment: a bitmap gives its Base64 string, while
     * a missing bitmap or an empty list gives "". A fresh layout manager and adapter are built on
     * every call, so the view always shows the list as passed in.
     */
    private void generateNewAttachmentList(List<AttachmentListData> newAttachmentList) {
        if (newAttachmentList != null && newAttachmentList.size() > 0) {
            Bitmap bitmap = newAttachmentList.get(0).getImgBitmap();
            if( bitmap != null) {
                PlaceEditingActivity.newPlace.
                        setPlaceImage(WeTravelConfig.ImagetoBase64String(bitmap));
            } else {
                PlaceEditingActivity.newPlace.setPlaceImage("");
            }
        } else {
            PlaceEditingActivity.newPlace.setPlaceImage("");
        }
        rcvAddPlacePhoto.setHasFixedSize(true);
        LinearLayoutManager LayoutManager = new LinearLayoutManager(getContext());
        LayoutManager.setOrientation(RecyclerView.VERTICAL);
        rcvAddPlacePhoto.setLayoutManager(LayoutManager);
        attachmentListAdapter = new AttachmentRCVAdapter(getContext(), newAttachmentList,
                new AttachmentRCVAdapter.OnAttechMentClickLinstner() {
                    @Override
                    public void onRemovePicClick() {
                        PlaceEditingActivity.newPlace.setPlaceImage("");
                    }
                });
        rcvAddPlacePhoto.setAdapter(attachmentListAdapter);
    }

    @Override
    public void OnUserSelectedPhoto(Intent data) {
        manageImageFetchFromGallery(data);
    }

    @Override
    public void OnUserCapturePhoto(Intent data) {
        manageFetchImageFromCamera(data);
    }
}
