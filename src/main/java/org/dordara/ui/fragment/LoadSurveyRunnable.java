/*
 * Downloads the survey for the fragment's activity on whatever thread runs it. An IOException is
 * only printed, and the fragment's view is not rebuilt afterwards.
 */
package org.dordara.ui.fragment;

import java.io.IOException;

import org.dordara.DordaraUtils;

class LoadSurveyRunnable implements Runnable {
    final SurveyFragment fragment;

    LoadSurveyRunnable(SurveyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            DordaraUtils.downloadSurvey(fragment.getActivity(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
