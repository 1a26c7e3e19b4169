/*
 * Works on the regular files in the app's "surveys" folder whose names start with
 * Config.getUsername(). deleteSurveyFiles deletes them. uploadSurveys sends each one as a "survey"
 * and, if asked, deletes those that were sent.
 */
package org.dordara.util;

import android.content.Context;

import java.io.File;

import org.dordara.Config;
import org.dordara.DordaraUtils;

public class SurveyFileManager {

	public static void deleteSurveyFiles(Context context) {
		File folder = new File(context.getFilesDir(), "surveys");
		if (folder.exists()) {
			for (File file : folder.listFiles()) {
				if (file.isFile() && file.getName().startsWith(Config.getUsername())) {
					try {
						file.delete();
					} catch(Exception ex) {
						// ignore
					}
				}
			}			
		}
	}
	
	public static void uploadSurveys(Context context, boolean delete) {
		File folder = new File(context.getFilesDir(), "surveys");
		if (folder.exists()) {
			for (File file : folder.listFiles()) {
				if (file.isFile() && file.getName().startsWith(Config.getUsername())) {
					try {
						// A file is deleted only after sendToServer returns true. Any exception
						// skips that file, and the loop continues.
						if (DordaraUtils.sendToServer(file.getName(), "survey", file.getPath())) {
							if (delete) {
								file.delete();
							}
						}
					} catch(Exception ex) {
						// ignore
					}
				}
			}
		}
	}

}
