/*
 * Background thread that sends one survey file by its path, with a label and the type "survey",
 * through DordaraUtils.sendMessageInBackground; the activity is only stored.
 */
package org.dordara.ui;

import java.io.File;

import org.dordara.DordaraUtils;

class SurveyUploadThread extends Thread
{
    final SurveyActivity activity;
    private final String label;
    private final File file;
    
    SurveyUploadThread(SurveyActivity activity, String label, File file)
    {
    	this.activity = activity;
	    this.label = label;
    	this.file = file;
    }
    
    public void run()
    {
        DordaraUtils.sendMessageInBackground(label, "survey", file.getPath());
    }
}
