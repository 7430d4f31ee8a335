/*
 * Lets the logged-in user edit their profile, change their avatar and pick a birthplace from city
 * suggestions. onActivityCreated binds the views, fills the spinners and registers the fragment as
 * a user-update listener, and onUserUpdate then copies API.loggedUser into the fields. save()
 * writes the fields back into API.loggedUser, posts it as JSON and refreshes the user on success,
 * which calls onUserUpdate again. For the avatar, the picker dialog and onActivityResult resolve
 * an image path, then setImage decodes it, uploads it as JPEG and refreshes the user. The lastSex
 * and lastBets indexes link the spinners, onUserUpdate and save().
 */
package com.sylario.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.MainActivity;
import com.sylario.objects.ExtraInfosElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.L;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.ImageUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import widgets.DateText;

public class EditUserFragment extends BaseFragment implements MainActivity.MenuInterface, API.UserUpdateListener{

    ImageView avatar_img;
    EditText name_txt, surname_txt, city_txt, cap_txt, address_txt, phone_txt, team_txt;
    DateText birthdate_txt;
    AutoCompleteTextView birthplace_txt;
    Spinner sex_sel, bets_sel;

    View save, load_bar, photo_lay;

    /**
     * Static, so a fragment created while an earlier upload is still running shows the upload
     * overlay again. imageload_lay is also static so that the upload callback hides whichever
     * overlay is current, and onActivityCreated rebinds it each time.
     */
    public static boolean imageLoading = false;
    static View imageload_lay;

    ArrayAdapter<String> sexAdapter, betsAdapter;

    @Override
    public String fragmentTitle() {
        return getString(R.string.edit_profile);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Pan mode stops the keyboard from resizing the form while the fragment is attached, and
        // onDetach switches the window back to resize mode.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Undoes what onActivityCreated changed: it restores the keyboard mode and shows the
        // search and navbar again. The casts require the host to be a MainActivity.
        app.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDetach();

        ((MainActivity) app).setSearchVisibile(true);

        ((GeneralActivity) app).setNavbarVisible(true);
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_useredit;
    }

    /**
     * Positions in the sex and bets spinners. They are kept on the instance, so a recreated view
     * restores the same choice, and save() maps them through arrays that must list the same items
     * in the same order as the adapters.
     */
    int lastSex = 0, lastBets = 0;

    private Uri selectedImage = null, selectedPhoto = null;
    private String selectedPath;
    private Bitmap selectedBitmap;

    /**
     * Decodes the chosen image scaled to the screen width and applies the EXIF orientation read
     * from selectedPath. It then shows the bitmap and uploads it as JPEG at quality 90, in a part
     * named "file" with file name "file.jpg". Any exception is printed and the upload is skipped.
     */
    private void setImage(){
        try {
            selectedBitmap = ImageUtils.decodeUri(selectedImage, getActivity(), getResources().getDisplayMetrics().widthPixels);

            selectedBitmap = ImageUtils.exifCorrect(selectedBitmap, new ExifInterface(selectedPath));

            avatar_img.setImageBitmap(selectedBitmap);

            imageLoading = true;
            imageload_lay.setVisibility(View.VISIBLE);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG,  90, stream);
            byte[] byteArray = stream.toByteArray();

            ByteArrayInputStream bs = new ByteArrayInputStream(byteArray);

            API.uploadAvatar().putFile("file" + ".jpg", "file", bs).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<String>() {
                @Override
                public void onComplete(String result) {
                    // The refresh brings back the server's thumbnail through onUserUpdate. The
                    // static overlay reference can be null here if no view has bound it.
                    API.refreshUser();
                    imageLoading = false;
                    if (imageload_lay != null)
                        imageload_lay.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImageUtils.REQUEST_GALLERY) {
                // Gallery picks are resolved to a file path when possible, and the URI's own path
                // is used otherwise, because ExifInterface needs a path.
                selectedImage = data.getData();
                selectedPath = ImageUtils.getRealPathFromURI(selectedImage, getActivity());
                if (selectedPath == null)
                    selectedPath = selectedImage.getPath();
            } else if (requestCode == ImageUtils.REQUEST_CAMERA) {
                // selectedPhoto is set by the picker's photoChoosen callback before the camera
                // result arrives. It is cleared once consumed or on cancel, and without it the result
                // is ignored.
                if (selectedPhoto == null)
                    return;
                if (selectedPhoto.getPath() != null) {
                    selectedImage = selectedPhoto;
                    selectedPhoto = null;
                }
                // For camera results the path comes from the file URI that the picker supplied.
                selectedPath = selectedImage.getPath();
            }

            // The image is processed only when a path was resolved, since setImage reads the EXIF
            // data from that path.
            if (selectedPath != null)
                setImage();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            L.d("canceled");
            // Clears the pending camera file so that a later result without a new pick is ignored.
            selectedPhoto = null;
        }
    }

    private String search_str;
    private Handler search_timeHandler = new Handler();
    private Runnable updateSearch = new Runnable() {
        @Override
        public void run() {
            executeSearch();
        }
    };

    ArrayList searchArray;
    ArrayAdapter<String> searchAdapter;

    /**
     * Debounces typing in the birthplace field: each change cancels the pending search and
     * schedules it again in 500 ms. For example, typing three letters 100 ms apart runs one
     * search, 500 ms after the last letter.
     */
    private void search(){
        search_timeHandler.removeCallbacks(updateSearch);
        search_timeHandler.postDelayed(updateSearch, 500);
    }

    /**
     * Copies the field text into search_str on the UI thread, because loadSearch reads it from the
     * background task.
     */
    private void executeSearch(){
        if (birthplace_txt.getText().toString().equals("")) {
            search_str = "";
        } else
            search_str = birthplace_txt.getText().toString();

        loadSearch();
    }

    protected void resetSearch() {
        searchArray.clear();
        searchAdapter.notifyDataSetChanged();
    }

    protected void loadSearch() {
        NetUtils.doAsync(new NetUtils.RequestListener< String[] >() {
            @Override
            public void onComplete(String[] result) {
                // The adapter is cleared before new results are added, so a null result from a
                // failed search also empties the suggestions.
                searchAdapter.clear();
                if (result != null && result.length > 0) {
                    for (String item : result)
                        searchAdapter.add(item);
                    searchAdapter.notifyDataSetChanged();
                }
                // The field filtered the list before the results came, so it is filtered again.
                searchAdapter.getFilter().filter(birthplace_txt.getText(), birthplace_txt);
            }
        }, new NetUtils.AsyncAction< String[] >() {
            @Override
            public String[] onBackgroundExecute() throws Exception {
                // Runs off the UI thread and asks the server for cities matching search_str.
                return API.searchCity().put("city", search_str).dai();
            }

            @Override
            public String[] onBackgroundFail(Exception e) {
                // A failure is turned into a null result, which onComplete treats as no
                // suggestions.
                return null;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((GeneralActivity) app).setSearchVisibile(false);

        ((GeneralActivity) app).setNavbarVisible(false);

        // Views are looked up on the activity (app), so the layout must be part of the activity's
        // view tree when this runs.
        load_bar = app.findViewById(R.id.load_bar);
        load_bar.setVisibility(View.GONE);

        save = app.findViewById(R.id.save_btn);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        app.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.up(1);
            }
        });

        // The picker reports the camera file before the camera result arrives; onActivityResult
        // uses selectedPhoto only after that.
        final AlertDialog dialog = ImageUtils.createPicker(getActivity(), new ImageUtils.PhotoFileHandler() {
            @Override
            public void photoChoosen(File file) {
                selectedPhoto = Uri.fromFile(file);
            }

            @Override
            public void removeChoosen() {
            }
        });

        photo_lay = app.findViewById(R.id.photo_lay);

        avatar_img = app.findViewById(R.id.avatar_img);
        avatar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        imageload_lay = app.findViewById(R.id.imageload_lay);
        // Restores the overlay's state if an upload started by an earlier instance is still
        // running.
        imageload_lay.setVisibility(imageLoading ? View.VISIBLE : View.GONE);

        name_txt = app.findViewById(R.id.name_txt);
        surname_txt = app.findViewById(R.id.surname_txt);
        birthdate_txt = app.findViewById(R.id.birthdate_txt);
        birthplace_txt = app.findViewById(R.id.birthplace_txt);
        address_txt = app.findViewById(R.id.address_txt);
        city_txt = app.findViewById(R.id.city_txt);
        cap_txt = app.findViewById(R.id.cap_txt);
        phone_txt = app.findViewById(R.id.phone_txt);
        sex_sel = app.findViewById(R.id.sex_sel);
        team_txt = app.findViewById(R.id.team_txt);
        bets_sel = app.findViewById(R.id.bets_sel);

        // The suggestion list starts empty and loadSearch fills it.
        searchArray = new ArrayList();
        searchAdapter = new ArrayAdapter(app, R.layout.dropdown_item, searchArray);
        birthplace_txt.setAdapter(searchAdapter);

        // Each edit, including setText from onUserUpdate, triggers a debounced city search.
        birthplace_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                search();
            }
        });

        // The item order "", "M", "F" must match the array used in save() and the indexes set in
        // onUserUpdate.
        sexAdapter = new ArrayAdapter<String>(app, R.layout.simple_gray_spinner_item);
        sexAdapter.add("");
        sexAdapter.add("M");
        sexAdapter.add("F");
        sexAdapter.setDropDownViewResource(R.layout.simple_right_spinner_dropdown_item);

        sex_sel.setAdapter(sexAdapter);
        sex_sel.setSelection(lastSex);

        sex_sel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                lastSex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // These six ranges must stay in the same order as the array in save() and the index checks
        // in onUserUpdate, for example index 3 is "30-60".
        betsAdapter = new ArrayAdapter<String>(app, R.layout.simple_gray_spinner_item);
        betsAdapter.add("");
        betsAdapter.add("0-10");
        betsAdapter.add("10-30");
        betsAdapter.add("30-60");
        betsAdapter.add("60-100");
        betsAdapter.add("+ 100");
        betsAdapter.setDropDownViewResource(R.layout.simple_right_spinner_dropdown_item);

        bets_sel.setAdapter(betsAdapter);
        bets_sel.setSelection(lastBets);

        bets_sel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                lastBets = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A 12 dp padding is converted to pixels for this screen's density and applied to every
        // field.
        int pad = Math.round(ImageUtils.convertDpToPixel(12.0F, app));

        name_txt.setPadding(pad, pad, pad, pad);
        surname_txt.setPadding(pad, pad, pad, pad);
        birthdate_txt.setPadding(pad, pad, pad, pad);
        birthplace_txt.setPadding(pad, pad, pad, pad);
        address_txt.setPadding(pad, pad, pad, pad);
        city_txt.setPadding(pad, pad, pad, pad);
        cap_txt.setPadding(pad, pad, pad, pad);
        phone_txt.setPadding(pad, pad, pad, pad);
        sex_sel.setPadding(pad, pad, pad, pad);
        team_txt.setPadding(pad, pad, pad, pad);
        bets_sel.setPadding(pad, pad, pad, pad);

        // From now on, every user refresh refills the form. onDestroyView removes the listener.
        API.addUserUpdateListener(this);
    }

    /**
     * Shows the load bar and disables the save button until the request completes, so a second tap
     * cannot send the request twice.
     */
    private void save(){
        load_bar.setVisibility(View.VISIBLE);
        save.setEnabled(false);

        // Name and surname are replaced only when non-blank, while the other fields are
        // overwritten even when empty.
        if (!name_txt.getText().toString().trim().isEmpty())
            API.loggedUser.first_name = name_txt.getText().toString().trim();
        if (!surname_txt.getText().toString().trim().isEmpty())
            API.loggedUser.last_name  = surname_txt.getText().toString().trim();
        API.loggedUser.city = city_txt.getText().toString().trim();

        API.loggedUser.birthday = birthdate_txt.getStringDate();

        // extra_infos can be null on the shared user, so it is created before its fields are set.
        if (API.loggedUser.extra_infos == null)
            API.loggedUser.extra_infos = new ExtraInfosElement();

        API.loggedUser.extra_infos.zip_code = cap_txt.getText().toString().trim();
        API.loggedUser.extra_infos.address = address_txt.getText().toString().trim();
        API.loggedUser.extra_infos.telephone = phone_txt.getText().toString().trim();
        API.loggedUser.extra_infos.place_of_birth = birthplace_txt.getText().toString().trim();
        // Maps the spinner index to the stored value, for example lastSex 2 gives "F".
        API.loggedUser.extra_infos.gender = new String[]{"", "M", "F"}[lastSex];
        // cf is always sent as an empty string.
        API.loggedUser.extra_infos.cf = "";

        API.loggedUser.favourite_team = team_txt.getText().toString().trim();
        API.loggedUser.avg_real_bet = new String[]{"", "0-10", "10-30", "30-60", "60-100", "+ 100"}[lastBets];

        // The edited shared user is serialised whole and sent as the "newInfo" parameter.
        API.editUserInfo().put("newInfo", API.loggedUser.toJson().toString())
                .vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        // The user is refreshed only on an explicit true. The button is enabled
                        // again for any result, including null.
                        if (result != null && result.booleanValue())
                            API.refreshUser();

                        load_bar.setVisibility(View.GONE);
                        save.setEnabled(true);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        API.removeUserUpdateListener(this);
    }

    @Override
    public View createMenu(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_userpass_menu, parent, false);
    }

    @Override
    public void onUserUpdate(UserElement user) {
        // Reads API.loggedUser rather than the user argument.
        ImageLoader.getInstance().displayImage(API.loggedUser.getThumb(), avatar_img);

        // The photo section is shown only when fb_id is exactly "0". fb_id must not be null here.
        photo_lay.setVisibility(API.loggedUser.fb_id.equals("0") ? View.VISIBLE : View.GONE);

        name_txt.setText(API.loggedUser.first_name);
        surname_txt.setText(API.loggedUser.last_name);
        city_txt.setText(API.loggedUser.city);
        birthdate_txt.setStringDate(API.loggedUser.birthday);

        if (API.loggedUser.extra_infos != null) {
            cap_txt.setText(API.loggedUser.extra_infos.zip_code);
            address_txt.setText(API.loggedUser.extra_infos.address);
            phone_txt.setText(API.loggedUser.extra_infos.telephone);
            birthplace_txt.setText(API.loggedUser.extra_infos.place_of_birth);

            // The index changes only for "M" or "F". Any other value keeps the previous selection.
            if ("M".equals(API.loggedUser.extra_infos.gender))
                lastSex = 1;
            if ("F".equals(API.loggedUser.extra_infos.gender))
                lastSex = 2;
        }

        team_txt.setText(API.loggedUser.favourite_team);

        // Unknown or null ranges also keep the previous lastBets.
        if ("0-10".equals(API.loggedUser.avg_real_bet))
            lastBets = 1;
        if ("10-30".equals(API.loggedUser.avg_real_bet))
            lastBets = 2;
        if ("30-60".equals(API.loggedUser.avg_real_bet))
            lastBets = 3;
        if ("60-100".equals(API.loggedUser.avg_real_bet))
            lastBets = 4;
        if ("+ 100".equals(API.loggedUser.avg_real_bet))
            lastBets = 5;

        // The selections are applied after both indexes are worked out, so one refresh sets both
        // spinners.
        sex_sel.setSelection(lastSex);
        bets_sel.setSelection(lastBets);
    }

    /**
     * Returns a fixed label and does not depend on the current language.
     */
    @Override
    public String toString() {
        return "Modifica profilo";
    }
}
