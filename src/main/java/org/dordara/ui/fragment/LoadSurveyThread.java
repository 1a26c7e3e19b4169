package org.dordara.ui.fragment;

import java.io.IOException;

import org.dordara.DordaraUtils;

/**
 * Downloads the survey. SurveyFragment joins it, so its failure only shows as a missing file.
 */
class LoadSurveyThread extends Thread {
    final SurveyFragment fragment;

    LoadSurveyThread(SurveyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            DordaraUtils.downloadSurvey(fragment.getActivity(), true);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
