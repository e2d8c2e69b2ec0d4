/*
 * Sends the place held in the shared static fields of PlaceAdditingFragment to the server as one
 * background job and reports the outcome to a listener. onPreExecute shows a progress dialog.
 * doInBackground checks that the required fields and the stored user email are non-empty, enqueues
 * the Retrofit call, then blocks on a latch until one of its callbacks answers. onPostExecute
 * turns the returned flag into onPlaceAddDone or onPlaceAddToFailed. The callbacks and the
 * background thread share the added flag and msg[0], which carry the result and the failure text
 * between them. The dialog is dismissed by whichever callback answers, or at once when validation
 * fails.
 */
package com.quabefen.wetravel.addPlaceFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quabefen.wetravel.model.MessageResponse;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;

import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.quabefen.wetravel.fragment.PlaceAdditingFragment.*;

public class AddPlaceOnServerStartProcess extends AsyncTask<Void,Void, Boolean> {
    Context context;
    ServerCallInterface serverCallInterface;
    StoredPreferenceManager storedPreferenceManager;
    ProgressDialog progressDialog;
    PlaceAddProcessListner placeAddProcessListner;
    /**
     * Single slot holding the text handed to onPlaceAddToFailed; it stays null when validation
     * fails, because that branch sets no message.
     */
    final String[] msg=new String[1];
    /**
     * Starts true, but every branch of doInBackground assigns it before it is returned, so the
     * initial value is never what gets reported.
     */
    boolean added=true;

    /**
     * Builds the Retrofit service and the preference manager up front; the listener must be
     * non-null because onPostExecute calls it unconditionally.
     */
    public AddPlaceOnServerStartProcess(Context context, PlaceAddProcessListner placeAddProcessListner) {
        this.context = context;
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        storedPreferenceManager = StoredPreferenceManager.getInstance(context);
        this.placeAddProcessListner=placeAddProcessListner;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        progressDialog=new ProgressDialog(context);
        progressDialog.setMessage("Place Adding...");
        progressDialog.show();
    }
    /**
     * Receives the outcome on the main thread: onPlaceAddDone when the server confirms, otherwise
     * onPlaceAddToFailed with the server's message, a short fixed reason, the network error text,
     * or null.
     */
    public interface PlaceAddProcessListner{
        public void onPlaceAddDone();
        public void onPlaceAddToFailed(String msg);

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(aBoolean)
        {
            placeAddProcessListner.onPlaceAddDone();
        }else {
            placeAddProcessListner.onPlaceAddToFailed(msg[0]);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // PLACEENTRYFEES is sent but is not part of this check, so an empty fee still lets the
        // request go out; any other empty field skips the network call entirely.
        if (     !PLACENAME.equals("")
                 && !PLACEAREA.equals("")
                 && !PLACECITY.equals("")
                 && !PLACECOUNTRY.equals("")
                 && !PLACELATITUTE.equals("")
                 && !PLACELONGITUTE.equals("")
                 && !PLACECATEGORY.equals("")
                 && !PLACEBestTime.equals("")
                 && !PLACEDETAIL.equals("")
                 && !PLACEIMAGESTRING.equals("")
                && !storedPreferenceManager.getUSER_EMAIL().equals(""))
        {
            Call<MessageResponse> addPlaceCall = serverCallInterface.addPlaceOnServer(PLACENAME,PLACEAREA,PLACECITY,PLACECOUNTRY,PLACELATITUTE,PLACELONGITUTE,PLACECATEGORY,PLACEBestTime,PLACEENTRYFEES,PLACEDETAIL,storedPreferenceManager.getUSER_EMAIL(),PLACEIMAGESTRING);
            // The callbacks run on the main thread; this background thread waits for one of them,
            // so the result below is the server's answer.
            final CountDownLatch answered = new CountDownLatch(1);
            addPlaceCall.enqueue(new Callback<MessageResponse>() {
                @Override
                public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    // Worked case: a successful HTTP reply whose body has message "Duplicate" and
                    // isMessageSuccess false sets added to false and msg[0] to "Duplicate", so the
                    // listener gets onPlaceAddToFailed("Duplicate"); an unsuccessful HTTP status
                    // yields "Failed response" instead.
                    if (response.isSuccessful()) {
                        MessageResponse messageResponse = response.body();
                        if (messageResponse != null) {
                            if (messageResponse.getMessage() != null) {
                                msg[0] =messageResponse.getMessage();
                                if (messageResponse.isMessageSuccess()) {
                                    Log.e("call","7");
                                    added=true;
                                    // The server text is replaced on success, though onPostExecute
                                    // ignores msg[0] when the result is true.
                                    msg[0]="Success";
                                    Log.d("msg12fg",messageResponse.getMessage()+" "+added);
                                } else {
                                    Log.d("msg12", messageResponse.getMessage());
                                    added = false;
                                }

                            } else {
                                added = false;
                                msg[0]="null message";
                            }

                        } else {
                            added = false;
                            msg[0]="null response";

                        }
                    } else {
                        added=false;
                        msg[0]="Failed response";
                    }
                    // Counting down last, after added and msg[0] are set, lets the waiting thread
                    // read the final values.
                    answered.countDown();
                }

                @Override
                public void onFailure(Call<MessageResponse> call, Throwable t) {
                    if (progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
                    Log.e("call","2");
                    added=false;
                    msg[0]=t.getMessage();
                    answered.countDown();
                }

            });
            try {
                // Blocks the worker thread until a callback counts down; without this wait the
                // method would return added before the server answered.
                answered.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and reports failure with msg[0] left unchanged.
                added = false;
            }
        }else
        {
            if (progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
            Log.e("call","1");
            added=false;

        }
        Log.e("pas",""+added);
        return added;
    }
}
