/*
 * Provides the sign-up form: name, surname, username, email with suggestions from API.getMails, a
 * password entered twice, a terms checkbox and an optional avatar. The avatar comes from a picker
 * dialog; onActivityResult turns a gallery or camera result into a file path, and setImage decodes
 * it into selectedBitmap with EXIF correction. The sign-up button validates the fields in order
 * and stops at the first failure. It then disables the form and sends the fields plus the avatar
 * as JPEG through API.signup. On success it saves the email, records tracking events and opens the
 * email check screen; on failure it re-enables the form. While attached, the window uses pan mode
 * for the soft keyboard.
 */
package com.sylario.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.L;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.ImageUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class SigninFragment extends BaseFragment {

    EditText name_txt, surname_txt, username_txt, password_txt, password2_txt;
    AutoCompleteTextView mail_txt;
    ImageView avatar_img;
    CheckBox terms_chk;
    TextView terms_btn;
    Button login_btn;
    LinearLayout load_lay;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Pan mode shifts the window to keep the focused field above the keyboard instead of
        // resizing the layout; onDetach restores resize mode.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onDetach() {
        // Resize mode is restored before super.onDetach, while the activity reference is still
        // usable here.
        app.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDetach();
    }

    /**
     * The URI of the image that was last chosen, from the gallery or taken from the camera file.
     */
    private Uri selectedImage = null;
    /**
     * The camera output file prepared by the picker. It is set in photoChoosen, moved into
     * selectedImage when a camera result arrives, and cleared on cancel.
     */
    private Uri selectedPhoto = null;
    /**
     * The file path of the chosen image, used both to decode it and to read its EXIF orientation.
     */
    private String selectedPath;
    /**
     * The decoded, rotated avatar; the upload is skipped while this is null.
     */
    private Bitmap selectedBitmap;

    /**
     * Decodes the image scaled against the screen width in pixels, then applies the EXIF
     * orientation from selectedPath. Any exception, such as an unreadable path, is printed, and
     * the previous bitmap and avatar stay in place.
     */
    private void setImage(){
        try {
            Bitmap bitmap = ImageUtils.decodeUri(selectedImage, getActivity(), getResources().getDisplayMetrics().widthPixels);
            ExifInterface exif = new ExifInterface(selectedPath);
            selectedBitmap = ImageUtils.exifCorrect(bitmap, exif );
            avatar_img.setImageBitmap(selectedBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        // Only OK and CANCELED are handled; any other result code changes nothing.
        if( resultCode == Activity.RESULT_OK){
            if( requestCode == ImageUtils.REQUEST_GALLERY){
                //from gallery
                selectedImage = data.getData();
                // A gallery URI is resolved to a real file path. If that fails, the URI's own path
                // is used so EXIF reading still has something to open.
                selectedPath = ImageUtils.getRealPathFromURI(selectedImage, getActivity());
                if(selectedPath==null)
                    selectedPath = selectedImage.getPath();
            }
            else if( requestCode == ImageUtils.REQUEST_CAMERA){
                //open camera app
                // Without a prepared file (a new form, or one already used) the result is ignored.
                if(selectedPhoto == null) return;
                // The prepared camera file becomes the selected image and selectedPhoto is
                // cleared, so the same file is not reused by a later camera result. If its path is
                // null, selectedImage keeps its previous value.
                if(selectedPhoto.getPath() != null){
                    selectedImage = selectedPhoto;
                    selectedPhoto = null;
                }
                selectedPath = selectedImage.getPath();
            }

            // A null path leaves the current avatar and bitmap untouched.
            if(selectedPath!=null) {
                setImage();
            }
        }
        else if( resultCode == Activity.RESULT_CANCELED)
        {
            //user canceled
            L.d("canceled");
            // A cancelled pick discards the prepared camera file, so a later camera result without
            // a new file is ignored.
            selectedPhoto = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity)app).setNavPage(false);

        // One dialog is built per activity creation and reused on every avatar tap. photoChoosen
        // only records the camera file, and removeChoosen does nothing, so an avatar once chosen
        // cannot be cleared here.
        final AlertDialog dialog = ImageUtils.createPicker(getActivity(), new ImageUtils.PhotoFileHandler() {
            @Override
            public void photoChoosen(File photoFile) {
                selectedPhoto = Uri.fromFile(photoFile);
            }

            @Override
            public void removeChoosen() {

            }
        });

        // The views are looked up through the activity rather than the fragment root, so the
        // fragment's layout must already be attached when this runs.
        avatar_img =app.findViewById(R.id.avatar_img);
        avatar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        name_txt = app.findViewById(R.id.name_txt);
        surname_txt = app.findViewById(R.id.surname_txt);
        username_txt = app.findViewById(R.id.username_txt);

        ArrayList<String> mailList = new ArrayList<>();
        String[] mails = API.getMails();

        // Removes duplicates and keeps the first occurrence in order. For example, ["a@x", "b@x",
        // "a@x"] becomes ["a@x", "b@x"].
        for(String s:mails){
            if(!mailList.contains(s))
                mailList.add(s);
        }

        mail_txt = app.findViewById(R.id.mail_txt);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(app,R.layout.dropdown_item, mailList);
        mail_txt.setAdapter(arrayAdapter);

        password_txt = app.findViewById(R.id.password_txt);
        password2_txt = app.findViewById(R.id.password2_txt);

        password2_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                // Pressing Done on the second password runs the same validation and submit as
                // tapping the button. Returning false lets the default editor action still happen.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login_btn.performClick();
                }
                return false;
            }
        });

        // Converts 16 dp to whole pixels and applies it to all four sides. For example, at density
        // 2.0 this gives 32 px.
        int pading = Math.round(ImageUtils.convertDpToPixel(16, app));
        name_txt.setPadding(pading, pading, pading, pading);
        surname_txt.setPadding(pading, pading, pading, pading);
        username_txt.setPadding(pading, pading, pading, pading);
        mail_txt.setPadding(pading, pading, pading, pading);
        password_txt.setPadding(pading, pading, pading, pading);
        password2_txt.setPadding(pading, pading, pading, pading);

        terms_chk = app.findViewById(R.id.terms_chk);
        terms_btn = app.findViewById(R.id.terms_btn);
        // Makes links inside the terms text respond to taps.
        terms_btn.setMovementMethod(LinkMovementMethod.getInstance());
        login_btn = app.findViewById(R.id.login_btn);
        load_lay = app.findViewById(R.id.load_lay);

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The else-if chain flags only the first failing field, so after a fix the next
                // tap reports the next problem. The empty checks trim the text, so a field of only
                // spaces counts as empty.
                boolean error = false;
                if(name_txt.getText().toString().trim().length() <1){
                    name_txt.startAnimation(AnimationUtils.loadAnimation(Base.getApp(), R.anim.shake));
                    name_txt.setError(getString(R.string.error_empty_field));
                    error = true;
                }
                else if(surname_txt.getText().toString().trim().length() <1){
                    surname_txt.startAnimation(AnimationUtils.loadAnimation(Base.getApp(), R.anim.shake));
                    surname_txt.setError(getString(R.string.error_empty_field));
                    error = true;
                }
                else if(username_txt.getText().toString().trim().length() <1){
                    username_txt.startAnimation(AnimationUtils.loadAnimation(Base.getApp(), R.anim.shake));
                    username_txt.setError(getString(R.string.error_empty_field));
                    error = true;
                }
                else if(mail_txt.getText().toString().trim().length() <1){
                    mail_txt.startAnimation(AnimationUtils.loadAnimation(Base.getApp(), R.anim.shake));
                    mail_txt.setError(getString(R.string.error_empty_field));
                    error = true;
                }
                else if(password_txt.getText().toString().trim().length() <1){
                    password_txt.startAnimation(AnimationUtils.loadAnimation(Base.getApp(), R.anim.shake));
                    password_txt.setError(getString(R.string.error_empty_field));
                    error = true;
                }
                else if(password2_txt.getText().toString().trim().length() <1){
                    password2_txt.startAnimation(AnimationUtils.loadAnimation(Base.getApp(), R.anim.shake));
                    password2_txt.setError(getString(R.string.error_empty_field));
                    error = true;
                }
                else if(!password2_txt.getText().toString().equals(password_txt.getText().toString())){
                    password2_txt.startAnimation(AnimationUtils.loadAnimation(Base.getApp(), R.anim.shake));
                    password2_txt.setError(getString(R.string.error_non_matching_password));
                    error = true;
                }
                else if(!terms_chk.isChecked()){
                    terms_chk.startAnimation(AnimationUtils.loadAnimation(Base.getApp(), R.anim.shake));
                    // An unchecked terms box reuses the empty-field message, shown on the checkbox
                    // itself.
                    terms_chk.setError(getString(R.string.error_empty_field));
                    error = true;
                }

                if(!error){
                    // Hiding the button and disabling every input prevents a second submit or
                    // edits while the request is in flight; the failure branch undoes each of
                    // these steps.
                    load_lay.setVisibility(View.VISIBLE);
                    login_btn.setVisibility(View.INVISIBLE);
                    login_btn.setEnabled(false);

                    avatar_img.setEnabled(false);
                    name_txt.setEnabled(false);
                    surname_txt.setEnabled(false);
                    username_txt.setEnabled(false);
                    mail_txt.setEnabled(false);
                    password_txt.setEnabled(false);
                    password2_txt.setEnabled(false);
                    terms_chk.setEnabled(false);
                    terms_btn.setEnabled(false);

                    // The address is captured at submit time, so saveMail stores exactly the value
                    // that was sent.
                    final String mail = mail_txt.getText().toString();
                    API.Do<Boolean> req = API.signup();
                    if(selectedBitmap != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // The bitmap is compressed in memory as JPEG at quality 90 and attached as
                        // form part "file" with the name "file.jpg".
                        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 90 , bos);
                        byte[] data = bos.toByteArray();
                        ByteArrayInputStream bs = new ByteArrayInputStream(data);
                        req.putFile("file.jpg", "file", bs);
                    }

                    // The file is attached before sign is chained, so a single request carries
                    // both the avatar and the fields. The password is sent untrimmed, exactly as
                    // typed.
                    req.sign(mail, password_txt.getText().toString(),
                                    name_txt.getText().toString(),
                                    surname_txt.getText().toString(),
                                    username_txt.getText().toString())
                            .vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                                @Override
                                public void onComplete(Boolean data) {
                                    boolean success = false;
                                    // A null response counts as failure, just like false.
                                    if(data!=null && data)
                                        success = true;

                                    if(success) {
                                        // On success the form is left disabled, because the flow
                                        // moves on to the email check screen.
                                        API.saveMail(mail);
                                        Base.trackFB("fb_mobile_complete_registration");

                                        Map<String, Object> map = new ArrayMap<>();
                                        map.put("fb_registration_method", "email");
                                        Base.trackAF("af_complete_registration", map);

                                        Nav.emailCheckFragment();
                                    }
                                    else{
                                        // Restores the state from before submit so the user can
                                        // correct the form; no error message is shown from this
                                        // branch.
                                        load_lay.setVisibility(View.INVISIBLE);
                                        login_btn.setVisibility(View.VISIBLE);
                                        login_btn.setEnabled(true);

                                        avatar_img.setEnabled(true);
                                        name_txt.setEnabled(true);
                                        surname_txt.setEnabled(true);
                                        username_txt.setEnabled(true);
                                        mail_txt.setEnabled(true);
                                        password_txt.setEnabled(true);
                                        password2_txt.setEnabled(true);
                                        terms_chk.setEnabled(true);
                                        terms_btn.setEnabled(true);
                                    }
                                }
                            });
                    }
            }
        });
        // Resets the button and loader each time the activity is created, so a rebuilt view starts
        // idle even if a submit was left in progress.
        login_btn.setVisibility(View.VISIBLE);
        login_btn.setEnabled(true);
        load_lay.setVisibility(View.INVISIBLE);
    }

    @Override
    public String fragmentTitle() {
        return Base.getApp().getString(R.string.title_signin);
    }

    @Override
    public String toString() {
        return "Schermata registrazione";
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_signin;
    }
}
