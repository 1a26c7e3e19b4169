package org.dordara;

public class SurveyFiles {
  /**
   * Key of the survey file paths in a survey's intent extras and fragment arguments; public and
   * not final, so it can be reassigned.
   */
  public static String surveyFilePathsKey = "survey_files";
}
