/*
 * Builds a survey screen from a layout file named in the fragment arguments and reads the answers
 * back as JSON. onCreateView posts a state event. If the file is missing, it starts a download and
 * shows an error view. Otherwise it inflates the file, indexes its views by id name, binds actions
 * from their tags and wraps the result in a ScrollView. getAnswers later walks the live view tree
 * and turns each answered field into a type/value pair. A checked button tagged next:target sets
 * nextTarget, which hasNextTarget and getNextTarget expose.
 */
package org.dordara.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.util.StringUtils;
import app.util.UiUtils;

import java.io.File;
import java.util.HashMap;

import org.dordara.EventBus;
import org.dordara.DordaraUtils;
import org.dordara.StateStore;
import org.dordara.SurveyFiles;
import org.dordara.trip.StateCode;
import org.dordara.ui.SurveyActivity;
import org.dordara.util.MapHelper;

public class SurveyFragment extends SherlockFragment {
    /**
     * Maps id name to view. registerViews fills it; bindTagActions and SurveyActionClickListener
     * read it.
     */
    protected HashMap<String, View> viewsById = new HashMap<String, View>();
    /**
     * Set only by readAnswer, so it holds a value only after getAnswers has met a checked button
     * tagged next:..., and it is never reset here.
     */
    protected String nextTarget;
    protected View surveyView;
    /**
     * Paths from the arguments. Only the first is used here, and LoadSurveyThread checks that same
     * path.
     */
    protected String[] surveyFiles;

    /**
     * Walks the tree recursively. A group is stored under its id name once it has a child, and a
     * leaf view is stored only when it has an id. A group with no children is never stored.
     */
    private void registerViews(View rootView) {
        if (rootView == null) {
            // no views
        } else if (rootView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) rootView;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                String viewId = SurveyActivity.getIdName(getActivity(), group.getId());
                viewsById.put(viewId, group);
                View childView = group.getChildAt(i);
                registerViews(childView);
            }
        } else if (rootView instanceof View) {
            if (rootView.getId() != View.NO_ID) {
                String viewId = SurveyActivity.getIdName(getActivity(), rootView.getId());
                viewsById.put(viewId, rootView);
            }
        }
    }

    /**
     * Descends only into visible groups, so fields inside hidden or gone sections are left out. A
     * leaf view's own visibility is not checked, and a group itself gives no answer.
     */
    private void collectAnswers(View fromView, JsonObject answers) {
        if (fromView == null) {
            // no answers
        } else if (fromView instanceof ViewGroup) {
            ViewGroup fromGroup = (ViewGroup) fromView;
            int count = fromGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                if (fromGroup.getVisibility() == View.VISIBLE) {
                    collectAnswers(fromGroup.getChildAt(i), answers);
                }
            }
        } else if (fromView instanceof View) {
            // only collect answer from view that has id
            if (fromView.getId() != View.NO_ID) {
                // A plain EditText with id name q1 holding " yes " adds q1: {type: EditText,
                // value: yes}.
                JsonElement currentValue = readAnswer(fromView);
                if (currentValue != null) {
                    // put current answer
                    String fieldName = SurveyActivity.getIdName(getActivity(), fromView.getId());
                    answers.add(fieldName, currentValue);
                }
            }
        }
    }

    /**
     * Returns null for views that carry no answer: unchecked buttons, text that is blank after
     * trim, and views of any other class. The order of the instanceof tests matters:
     * CompoundButton and EditText are both TextViews, so they are tested before the TextView
     * branch.
     */
    private JsonElement readAnswer(View fromView) {
        JsonObject value = null;
        if (fromView == null) {
            // no answers
        } else {
            value = new JsonObject();
            value.addProperty("type", fromView.getClass().getSimpleName());
            if (fromView instanceof CompoundButton) {
                CompoundButton button = (CompoundButton) fromView;
                boolean checked = button.isChecked();
                if (checked) {
                    Object tag = fromView.getTag();
                    if (tag != null && tag.toString().length() > 0) {
                        String tagString = tag.toString();
                        // A tag next:page2 sets nextTarget to page2. Tags of other kinds are
                        // ignored here.
                        String kind = tagString.split(":")[0];
                        String argument = tagString.split(":")[1];
                        if ("next".equalsIgnoreCase(kind)) {
                            nextTarget = argument;
                        }
                    }
                    // Always the string "true", because unchecked buttons return null above.
                    value.addProperty("value", String.valueOf(checked));
                } else {
                    value = null;
                }
            } else if (fromView instanceof RatingBar) {
                RatingBar input = (RatingBar) fromView;
                // A rating always counts as an answer, even 0.0, and is stored as text such as
                // "3.5".
                value.addProperty("value", String.valueOf(input.getRating()));
            } else if (fromView instanceof EditText) {
                EditText input = (EditText) fromView;
                String text = input.getText().toString().trim();
                if (!StringUtils.isBlank(text)) {
                    value.addProperty("value", text);
                } else {
                    value = null;
                }
            } else if (fromView instanceof TextView) {
                TextView input = (TextView) fromView;
                String text = input.getText().toString().trim();
                if (!StringUtils.isBlank(text)) {
                    value.addProperty("value", text);
                } else {
                    value = null;
                }
            } else {
                // other views carry no answer
                value = null;
            }
        }

        return value;
    }

    /**
     * For each registered view whose tag is kind:argument: type:time, type:date or type:datetime
     * fills a TextView with the survey time and shows it; type:address fills it with the address
     * of the survey location and shows it only if non-blank. Any other kind makes a click run that
     * kind on the view named by argument. For example, a checkbox tagged show:details makes the
     * view registered as details visible when clicked. A next:... tag also gets a listener, but
     * SurveyActionClickListener has no "next" action, so that click does nothing.
     */
    private void bindTagActions() {
        for (View actionView : viewsById.values()) {
            Object tag = actionView.getTag();
            if (tag != null && tag.toString().length() > 0) {
                String tagString = tag.toString();
                String kind = tagString.split(":")[0];
                String argument = tagString.split(":")[1];
                if ("type".equalsIgnoreCase(kind)) {
                    if (("time".equalsIgnoreCase(argument) || "date".equalsIgnoreCase(argument)
                            || "datetime".equalsIgnoreCase(argument)) && actionView instanceof TextView) {
                        //hidden fields with tag type will always be shown
                        TextView textView = (TextView) actionView;
                        textView.setText(StateStore.getSurveyTime().trim());
                        textView.setVisibility(View.VISIBLE);
                    } else if ("address".equalsIgnoreCase(argument) && actionView instanceof TextView) {
                        //address fields are shown only when an address is known
                        TextView textView = (TextView) actionView;
                        String address = MapHelper.getAddress(getActivity(),
                                StateStore.getSurveyLocation()).trim();
                        textView.setText(address);
                        if(!StringUtils.isBlank(address)) {
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    SurveyActionClickListener surveyActionClickListener = new SurveyActionClickListener(
                            this, argument, kind);
                    actionView.setOnClickListener(surveyActionClickListener);
                }
            }
        }
    }

    /**
     * Plain text view returned whenever the survey cannot be shown.
     */
    protected View createErrorView() {
        TextView tv = new TextView(getActivity());
        tv.setText("Cannot load survey. Please make sure you are connected to Internet and try again later.");
        return tv;
    }

    public JsonObject getAnswers() {
        JsonObject answers = new JsonObject();
        // Reads the current view, so it returns an empty object when the fragment has no view.
        View rootView = getView();
        collectAnswers(rootView, answers);
        return answers;
    }

    public boolean hasNextTarget() {
        return nextTarget != null && nextTarget.length() > 0;
    }

    public String getNextTarget() {
        return nextTarget;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        Bundle arguments = getArguments();
        // Without the paths argument there is nothing to load, so only the error view is returned.
        if (arguments == null || !arguments.containsKey(SurveyFiles.surveyFilePathsKey)) {
            rootView = createErrorView();
        } else {
            if (container != null) {
                container.removeAllViews();
            }
            surveyFiles = arguments.getStringArray(SurveyFiles.surveyFilePathsKey);
            // State code 1 with the first path is posted before the file is checked or loaded.
            EventBus.post(new StateCode(1, surveyFiles[0]));
            Log.d("SurveyFragment", String.valueOf(surveyFiles.length) + " file(s), " + surveyFiles[0]);

            File surveyFile = new File(surveyFiles[0]);
            // The error view stays until the download ends; LoadSurveyThread then creates this
            // view again if the survey file is there.
            if (!surveyFile.exists()) {
                // survey file missing => download it on a separate thread
                Thread downloadSurvey = new LoadSurveyThread(this);
                downloadSurvey.start();
                return createErrorView();
            }
            // open survey
            surveyView = UiUtils.inflateXmlFile(getActivity(), surveyFile);
            // Null means the file could not be inflated. A background download is started for a
            // later attempt, but unlike the missing-file case this view is not rebuilt when it
            // ends.
            if (surveyView == null) {
                // try downloading the survey again for next time
                Runnable checkServerRunnable = new LoadSurveyRunnable(this);
                DordaraUtils.runInBackground(checkServerRunnable);
                rootView = createErrorView();
            } else {
                // register views on screen for later
                registerViews(surveyView);
                // bind tag actions
                bindTagActions();
                // put surveryView into root view
                if (surveyView instanceof ScrollView) {
                    // return the view found immediately
                    rootView = surveyView;
                } else {
                    // A root that is not a ScrollView is wrapped in a new one so a long survey can
                    // scroll.
                    rootView = new ScrollView(getActivity());
                    ((ScrollView) rootView).addView(surveyView);
                }
            }
        }
        return rootView;
    }
}
