/*
 * Confirms a completed purchase. onDialogCreate picks its texts by whether the purchase was
 * diamonds, plays a GIF read from a raw resource chosen the same way (or shows a still image when
 * it can't be read), and names the amounts added. The OK button navigates according to the
 * purchase type, then closes the dialog.
 */
package com.sylario.dialogs;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.sylario.R;
import com.sylario.objects.BuyElement;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.utils.CopyUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class BuyDoneDialog extends OldDialogBase {
    TextView title_txt, description;
    Button ok_btn;
    GifImageView win_gif;

    private BuyElement be;

    public BuyDoneDialog(BuyElement be) {
        this.be = be;
    }

    @Override
    protected int layout() {
        return R.layout.alert_buy_done;
    }

    byte[] readFile(String file) throws IOException {
        return readFile(new File(file));
    }

    /**
     * Reads a whole file into memory. The length is cast to int and compared back: a
     * 3221225472-byte file casts to -1073741824, the two differ, and an IOException is thrown
     * instead of allocating. The finally block closes the file in every case.
     */
    byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }

    @Override
    protected void onDialogCreate() {
        content.setBackgroundColor(Color.WHITE);

        content.requestLayout();

        win_gif = (GifImageView) findViewById(R.id.win_gif);
        title_txt  = (TextView) findViewById(R.id.title_txt);
        ok_btn  = (Button) findViewById(R.id.ok_btn);
        description = (TextView) findViewById(R.id.description);

        description.setText(be.isDiamond() ? R.string.payment_done_now_skip : R.string.payment_done_now_play);

        InputStream stream = null;
        byte[] bytes = null;

        // Reads the resource in one read sized by available(); a short read or any exception sets
        // bytes to null, and the still image is used instead.
        try {
            stream = app.getResources().openRawResource(be.isDiamond()?  R.raw.piovono_diamanti : R.raw.piovono_nextcoins);
            bytes = new byte[stream.available()];
            int len = stream.read(bytes);

            if(len != bytes.length) bytes = null;
        }
        catch (Exception e) {
            bytes = null;
        }
        finally {
            try { if (stream != null) stream.close(); } catch (Exception e) { }
        }

        // fall back to a static image when the gif could not be read
        if(bytes != null) win_gif.setBytes(bytes); else {
            win_gif.setImageResource(R.drawable.non_piovono_nextcoins);
        }

        win_gif.startAnimation();

        // Title cases: diamonds with coins above zero names both amounts, diamonds with zero coins
        // names diamonds only, and any other purchase names coins only. Example: diamonds 50 and
        // nextcoins 0 give x_diamonds_added with 50.
        if(be != null) {
            if (be.isDiamond()) {
                if (be.nextcoins > 0) {
                    title_txt.setText(app.getString(R.string.x_diamonds_coins_added, CopyUtils.getVal(be.diamonds), CopyUtils.getVal(be.nextcoins)));
                }
                else {
                    title_txt.setText(app.getString(R.string.x_diamonds_added, CopyUtils.getVal(be.diamonds)));
                }

            } else {
                title_txt.setText(app.getString(R.string.x_coins_added, CopyUtils.getVal(be.nextcoins)));
            }
        }
        ok_btn.setText(be.isDiamond()? R.string.go_to_profile : R.string.play_a_bet);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                win_gif.startAnimation();

                // Diamond purchases go to Nav.me and the others to Nav.play, matching the button
                // label set above; the dialog closes after navigating.
                if(be.isDiamond()) {
                   Nav.me();
                }
                else {
                    Nav.play();
                }

                finish();
            }
        });
    }

}
