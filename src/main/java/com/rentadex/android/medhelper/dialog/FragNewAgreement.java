package com.rentadex.android.medhelper.dialog;

import android.net.Uri;
import android.os.Bundle;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.listener.OnAcceptDeclineListener;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.AgreementFileUtil;
import com.rentadex.android.medhelper.util.FileUtil;

import java.io.File;
import java.net.URISyntaxException;

/**
 * The agreement dialog for an agreement that changed since it was accepted: FragAcceptAgreement
 * with the updated file's text, so the answer is stored the same way and the prompt is not shown
 * again.
 */
public class FragNewAgreement {

    public static FragAcceptAgreement newInstance(OnAcceptDeclineListener listener) {
        String path = AgreementFileUtil.getFilePath(Globo.app, Globo.app.getString(R.string.agreement_file_name));
        String message = "";
        try {
            message = FileUtil.loadfile(Globo.app, Uri.fromFile(new File(path)));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        Bundle b = new Bundle();
        b.putString("title", "Updated " + Globo.app.getString(R.string.agreement_title));
        b.putString("message", message);
        return FragAcceptAgreement.newInstance(b, listener);
    }
}
