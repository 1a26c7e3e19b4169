package org.dordara.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonObject;

import edu.uoft.logaday.R;

import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.dordara.Config;
import org.dordara.DordaraUtils;
import org.dordara.EventBus;
import org.dordara.SurveyFiles;
import org.dordara.trip.StateCode;
import org.dordara.ui.fragment.SurveyFragment;

/**
 * Shows the survey files named by the launching intent one page at a time, then saves and/or
 * uploads the collected answers. Also keeps the survey package's view id names.
 */
public class SurveyActivity extends SherlockFragmentActivity {

    private static final String ID_NAMES = "survey_ids";
    /**
     * volatile makes a map published by one thread visible to others. The map is always replaced
     * whole and never changed after it is published.
     */
    private static volatile Map<Integer, String> idNames;

    private final JsonObject answers = new JsonObject();
    private String[] surveyFiles;

    /**
     * Keeps the names of the survey package's view ids (the static int fields of its R$id class),
     * replacing the earlier package's, in memory and in preferences for later starts.
     */
    public static void loadResourceIds(Context context, Class<?> rId, Field[] fields) {
        Map<Integer, String> names = new HashMap<Integer, String>();
        SharedPreferences.Editor editor = context.getSharedPreferences(ID_NAMES, Context.MODE_PRIVATE)
                .edit().clear();
        for (Field field : fields) {
            // Only static int fields are taken as view ids, and all other fields are skipped.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                try {
                    // The field is static, so no instance is needed.
                    int id = field.getInt(null);
                    names.put(id, field.getName());
                    editor.putString(String.valueOf(id), field.getName());
                } catch (IllegalAccessException e) {
                    Log.e("SurveyActivity", "Cannot read " + rId.getName() + "." + field.getName(), e);
                }
            }
        }
        // commit writes synchronously, so the names are stored before the map is published.
        editor.commit();
        idNames = names;
    }

    /**
     * Returns the survey package's name for the view id, else the app's resource entry name for
     * it, else the number itself.
     */
    public static String getIdName(Context context, int viewId) {
        Map<Integer, String> names = idNames;
        // On a cold start the map is rebuilt from preferences, keyed by the id as a decimal
        // string.
        if (names == null) {
            names = new HashMap<Integer, String>();
            Map<String, ?> saved = context.getSharedPreferences(ID_NAMES, Context.MODE_PRIVATE).getAll();
            for (Map.Entry<String, ?> entry : saved.entrySet()) {
                // The keys were written with String.valueOf(id), so Integer.valueOf parses them
                // back.
                names.put(Integer.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            idNames = names;
        }
        String name = names.get(viewId);
        if (name == null) {
            try {
                // Ids not in the survey package fall back to the app's resources and then to the
                // number itself, e.g. an unknown id 42 becomes "42".
                name = context.getResources().getResourceEntryName(viewId);
            } catch (Resources.NotFoundException e) {
                name = String.valueOf(viewId);
            }
        }
        return name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        // After recreation the fragment manager restores the survey fragment.
        if (savedInstanceState == null) {
            showSurvey(getIntent().getStringArrayExtra(SurveyFiles.surveyFilePathsKey));
        }
    }

    private void showSurvey(String[] files) {
        surveyFiles = files;
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        if (files != null) {
            // With null files the fragment keeps the paths from the launching intent.
            arguments.putStringArray(SurveyFiles.surveyFilePathsKey, files);
        }
        SurveyFragment fragment = new SurveyFragment();
        fragment.setArguments(arguments);
        // replace, not add, so each next page takes the previous page's place.
        getSupportFragmentManager().beginTransaction().replace(R.id.survey_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_submit_survey) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds this page's answers under its file name, then shows the next survey the answers chose
     * or finishes.
     */
    private void submit() {
        SurveyFragment fragment = (SurveyFragment) getSupportFragmentManager()
                .findFragmentById(R.id.survey_container);
        // The first path names the page, and without paths the page is stored as "survey". A later
        // page with the same file name replaces the earlier entry.
        String page = surveyFiles == null ? "survey" : new File(surveyFiles[0]).getName();
        answers.add(page, fragment.getAnswers());
        if (fragment.hasNextTarget()) {
            // The next page's paths come from the target the answers chose.
            showSurvey(DordaraUtils.getSurveyFilePaths(this, fragment.getNextTarget()));
        } else {
            finishSurvey();
        }
    }

    /**
     * Writes the answers to a file named from the username, kept under files/surveys when surveys
     * are saved (else in the cache), uploads it when surveys are uploaded, and closes the screen.
     */
    private void finishSurvey() {
        // This links the answers to the row that prompted the survey. A missing id is written as
        // "-1".
        answers.addProperty("foreign_table", getIntent().getStringExtra("foreign_table"));
        answers.addProperty("foreign_id", String.valueOf(getIntent().getLongExtra("foreign_id", -1)));
        // The same label names the file, the upload and the answered event.
        String label = Config.getUsername() + "_" + System.currentTimeMillis() + ".json";
        File folder = Config.shouldSaveSurvey() ? new File(getFilesDir(), "surveys") : getCacheDir();
        // This creates the surveys folder on first use.
        folder.mkdirs();
        File file = new File(folder, label);
        try {
            // Each survey gets a new file, so the file holds one JSON line.
            FileUtils.appendLine(answers.toString(), file);
            if (Config.shouldUploadSurvey()) {
                // The upload runs on its own thread and starts only after the write succeeded.
                new SurveyUploadThread(this, label, file).start();
            }
        } catch (IOException e) {
            Log.e("SurveyActivity", "Cannot write " + file, e);
        }
        // This is posted even when the write failed, so listeners see the survey as answered
        // either way.
        EventBus.post(new StateCode(2, label));
        finish();
    }
}
