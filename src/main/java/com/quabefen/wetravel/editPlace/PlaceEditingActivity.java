/*
 * Hosts a seven-page `ViewPager` wizard that edits a `Place` passed in the launching intent under
 * the "place" extra. Pages share state through static fields: `oldPlace` and `newPlace`, plus
 * three parallel arrays indexed by page position. Those arrays hold a validity flag, the view to
 * highlight and the error text. Each page writes its own slot, and the activity's page-change
 * listener reads the current page's flag to block forward swipes from an invalid page. The place
 * categories are fetched once per process through Retrofit and kept in a static list. Camera and
 * gallery results are routed back to whichever photo page registered the listener.
 */
package com.quabefen.wetravel.editPlace;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaceEditingActivity extends AppCompatActivity {
    public static Place newPlace;
    public static Place oldPlace;
    /**
     * Last page the listener accepted; it is compared with each newly selected page to tell
     * forward moves from backward ones.
     */
    static int currentPosition=0;
    /**
     * Fixes the length of the three per-page arrays, so valid positions are 0 to 6.
     */
    public static final int EDITPLACE_FRAMSIZE=7;
    EditPlaceViewPagerAdapter editPlaceViewPagerAdapter;
    public static boolean[] edit_swipeValide;
    public static View[] edit_validatedViews;
    public static String[] edit_invalidMessage;
    static ViewPager viewPagerEditPlace;
    ImageView imgBackEdit;
    ProgressDialog progressDialog;
    ServerCallInterface serverCallInterface;
    public static List<PlaceCategory> categoriesforEdit;
    public static final String YES_edit = "yes";
    public static final String NO_edit = "No Fees";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_editing);

        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);

        viewPagerEditPlace=findViewById(R.id.viewPagerEditPlace);
        imgBackEdit = findViewById(R.id.imgBackEdit);

        oldPlace = (Place) getIntent().getSerializableExtra("place");
        newPlace = (Place) getIntent().getSerializableExtra("place");

        // Because the list is static, it survives across activity instances and the network
        // request is skipped once it has loaded.
        if (categoriesforEdit == null){
            new FetchCategoriesForEdit().execute();
        }

        // The arrays are recreated before the adapter is set, so pages created by the adapter
        // write into these new arrays rather than into arrays from an earlier instance.
        edit_swipeValide=new boolean[EDITPLACE_FRAMSIZE];
        edit_validatedViews=new View[EDITPLACE_FRAMSIZE];
        edit_invalidMessage=new String[EDITPLACE_FRAMSIZE];
        // Every page starts out valid, so a page only blocks navigation after its own code sets
        // its flag to false.
        for (int i=0;i<EDITPLACE_FRAMSIZE;i++){
            edit_swipeValide[i]=true;
        }
        currentPosition=0;

        viewPagerEditPlace.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                WeTravelConfig.hideKeyboard(PlaceEditingActivity.this);
                // Only forward moves are blocked. For example, if page 4 is invalid and the user
                // swipes to 5, the pager is sent back to 4 and the error is shown; swiping from 4
                // to 3 is allowed. Sending the pager back selects page 4 again, which takes the
                // else branch and keeps `currentPosition` at 4.
                if(!edit_swipeValide[currentPosition] && currentPosition<position){
                    viewPagerEditPlace.setCurrentItem(currentPosition);
                    PlaceEditingActivity.edit_showFieldIsInValid(currentPosition);
                }
                else {
                    viewPagerEditPlace.setCurrentItem(position);
                    currentPosition=position;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        editPlaceViewPagerAdapter =new EditPlaceViewPagerAdapter(getSupportFragmentManager());
        viewPagerEditPlace.setAdapter(editPlaceViewPagerAdapter);

        imgBackEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



    }
    public interface PhotoSelectedEditListner{
        void OnUserSelectedPhoto(Intent data);
        void OnUserCapturePhoto(Intent data);
    }
    PhotoSelectedEditListner photoSelectedEditListner;

    public void setPhotoSelectedEditListner(PhotoSelectedEditListner photoSelectedEditListner){
        this.photoSelectedEditListner = photoSelectedEditListner;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result is forwarded only when it is `RESULT_OK` and a listener has been set; otherwise
        // it is dropped.
        if(requestCode== EditPlacePhoto.PICK_FROM_GALLERYEdit && resultCode == RESULT_OK) {
            if(photoSelectedEditListner != null){
                photoSelectedEditListner.OnUserSelectedPhoto(data);
            }
        }
        else if(requestCode== EditPlacePhoto.CAPTUR_IMAGEEdit && resultCode == RESULT_OK) {
            if(photoSelectedEditListner != null){
                photoSelectedEditListner.OnUserCapturePhoto(data);
            }

        }
    }


    /**
     * The background step only enqueues an asynchronous Retrofit call and returns immediately. The
     * progress dialog is therefore closed from the Retrofit callbacks, not from `onPostExecute`.
     */
    class FetchCategoriesForEdit extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PlaceEditingActivity.this);
            progressDialog.setMessage("");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            serverCallInterface.getCategories().enqueue(new Callback<List<PlaceCategory>>() {
                @Override
                public void onResponse(Call<List<PlaceCategory>> call, Response<List<PlaceCategory>> response) {
                    // An unsuccessful or empty response leaves the list null, so the next
                    // `onCreate` tries again.
                    if (response.isSuccessful() && response.body() != null){
                        categoriesforEdit = response.body();
                    }
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                }

                @Override
                public void onFailure(Call<List<PlaceCategory>> call, Throwable t) {
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            });
            return null;
        }
    }


    /**
     * Does nothing unless the page has registered both a message and a view. A `SearchableSpinner`
     * only gets focus and a shake animation. Any other registered view is cast to `EditText` to
     * show the message, so pages must register only these two kinds of view.
     */
    public static void edit_showFieldIsInValid(int position) {
        if(edit_invalidMessage[position]!=null && edit_validatedViews[position]!=null) {
            if(edit_validatedViews[position] instanceof SearchableSpinner){
                edit_validatedViews[position].requestFocus();
                YoYo.with(Techniques.Tada).duration(250).repeat(1).playOn(edit_validatedViews[position]);
            }else {
                ((EditText)edit_validatedViews[position]).setError(edit_invalidMessage[position]);
                edit_validatedViews[position].requestFocus();
                YoYo.with(Techniques.Tada).duration(250).repeat(1).playOn(edit_validatedViews[position]);
            }
        }
    }

    public static void edit_swipeTONextPositon(int position) {
        // Does nothing on the last page: position 6 gives 7, which is not below 7. Position 4
        // moves the pager to 5 and records 5 as current.
        if(position+1 < EDITPLACE_FRAMSIZE) {
            viewPagerEditPlace.setCurrentItem(position + 1);
            currentPosition=position+1;
        }
    }

}
