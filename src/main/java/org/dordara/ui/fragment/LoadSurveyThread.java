package org.dordara.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import org.dordara.DordaraUtils;

/**
 * Downloads the survey, then on the main thread creates the fragment's view again if the survey
 * file is there; on failure the fragment keeps its error view.
 */
class LoadSurveyThread extends Thread {
    final SurveyFragment fragment;
    // Taken while the fragment is shown, as the screen may be left before the download starts.
    final Context context;

    LoadSurveyThread(SurveyFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    @Override
    public void run() {
        try {
            DordaraUtils.downloadSurvey(context, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded() && new File(fragment.surveyFiles[0]).exists()) {
                    fragment.getFragmentManager().beginTransaction().detach(fragment).attach(fragment)
                            .commitAllowingStateLoss();
                }
            }
        });
    }
}
