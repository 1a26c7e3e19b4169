package org.dordara;

public class SurveyFiles {
  /**
   * Folder name for survey files; public and not final, so it can be reassigned.
   */
  public static String surveyFilesFolder = "survey_files"; // folder name for survey files
}
