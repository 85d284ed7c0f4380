package biz.fenmelio.app.vbs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import biz.fenmelio.app.vbs.LoginActivity;
import biz.fenmelio.app.vbs.ManifestActivity;
import biz.fenmelio.app.vbs.NoticeActivity;
import biz.fenmelio.app.vbs.R;
import biz.fenmelio.app.vbs.ZonesActivity;
import biz.fenmelio.app.vbs.util.OneStopUtil;
import biz.fenmelio.app.vbs.util.SessionManager;

/**
 * Home screen. It shows a welcome line, the Zones, Notice and feedback buttons, and exactly one of
 * the Login or Manifest buttons, chosen by the session's login state.
 */
public class LaunchFragment extends OneStopFragment {

    /*** Logged in user information ***/
    SessionManager userSession;
    private boolean userLoggedIn = false;
    /**
     * Placeholder only. onCreateView overwrites it from the session before anything reads it.
     */
    private String loggedInUserFirstName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Fragment to inflate the layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View homeView = inflater.inflate(R.layout.launch_view, container, false);

        // Get session information for logged in user
        userSession = new SessionManager(getActivity().getApplicationContext());
        // Login state is read once each time the view is built, so the screen reflects the session
        // as it was then. Both values must be set before the welcome title and the login/manifest
        // button are set up, because both read them.
        userLoggedIn = userSession.isLoggedIn();
        loggedInUserFirstName = userSession.getUserFirstName();

        // Display header text
        setUserWelcomeTitle(homeView, loggedInUserFirstName);

        // setup UI Events and its handlers
        setupUIEvents(homeView);
        // set up Login/Manifest button
        setupLoginManifestButton(homeView);

        // call OneStop class method to modify the header text
        // according to the user login state
        super.modifyActionBar(R.string.hometitle, userLoggedIn);

        return homeView;
    }

    /**
     * Method to set the user welcome title text
     *
     * @param homeView
     * @param userFirstName
     */
    private void setUserWelcomeTitle(View homeView, String userFirstName) {
        // Retrieve default welcome message
        String welcomeTitle = getString(R.string.welcome_text) + getString(R.string.guest_text);

        // Set welcome message if user is logged in
        if (userLoggedIn)
            welcomeTitle = getString(R.string.welcome_text)  + userFirstName;

        // Display welcome message
        TextView tvLoggedInUser = (TextView) homeView.findViewById(R.id.welcome_text);
        tvLoggedInUser.setText(welcomeTitle);
    }

    /**
     * Method to invoke UI Events
     * @param homeView
     */
    private void setupUIEvents(View homeView) {

        // Display Zones screen on ANY user mode
        ImageButton buttonZone = (ImageButton) homeView.findViewById(R.id.button_zone);
        buttonZone.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            // Zones and Notice open the same way for guests and logged-in users.
            OneStopUtil.startNewActivity(getActivity(), ZonesActivity.class);
        }});

        // Display Notice screen on ANY user mode
        ImageButton buttonNotice = (ImageButton) homeView.findViewById(R.id.button_notice);
        buttonNotice.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            OneStopUtil.startNewActivity(getActivity(), NoticeActivity.class);
        }});

        // Display feedback form on ANY user mode
        Button feedbackButton = (Button) homeView.findViewById(R.id.btnsendusfeedbacknew);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedbackForm();
            }
        });
    }

    public void openFeedbackForm() {
        Bundle args = new Bundle();
        Fragment newFragment = Fragment.instantiate(getActivity(), FeedbackFragment.class.getName(), args);

        // Passing this fragment's own container id lets the feedback form take the home screen's
        // place, under a fixed tag.
        OneStopUtil.replaceFragment(getFragmentManager(), getId(), newFragment, "feedback_extra_content_fragment");
    }

    /**
     * Method to configure the Login/Manifest button suitable to the loggedIn user state
     *
     * @param homeView
     */
    private void setupLoginManifestButton(View homeView) {
        // setup Login/Manifest button (based on user login states)
        ImageButton button_login_manifest = (ImageButton) homeView.findViewById(R.id.button_login_manifest);
        // Both buttons exist in the layout. The branch below makes one visible and the other GONE.
        ImageButton button_manifest_home = (ImageButton) homeView.findViewById(R.id.button_manifest_home);

        // Hide/show Login/Manifest button
        // according to the loggedIn user state
        if (userLoggedIn)
            setLoginManifestButtonAction(View.VISIBLE, View.GONE, button_manifest_home, button_login_manifest);
        else
            setLoginManifestButtonAction(View.VISIBLE, View.GONE, button_login_manifest, button_manifest_home);
    }

    /**
     * Method to set the login/manifest button action
     *
     * @param visible visibility of the shown button
     * @param invisible visibility of the hidden button
     * @param showButton
     * @param hideButton
     */
    private void setLoginManifestButtonAction(int visible, int invisible, ImageButton showButton, ImageButton hideButton) {
        // Only the shown button gets a click listener. The hidden button keeps none.
        showButton.setVisibility(visible);
        hideButton.setVisibility(invisible);
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onManifestButtonAction(v);
            }
        });
    }

    /**
     * Login/Manifest button click handler
     *
     * @param buttonView the clicked button view
     */
    protected void onManifestButtonAction(View buttonView) {

        // The action is chosen by the clicked view's id, not by which button was passed in, so one
        // listener serves both. Any other id does nothing.
        int buttonId = buttonView.getId();
        switch (buttonId) {
            case R.id.button_login_manifest:
                OneStopUtil.startNewActivity(getActivity(), LoginActivity.class);
                break;
            case R.id.button_manifest_home:
                OneStopUtil.startNewActivity(getActivity(), ManifestActivity.class);
                break;
            default:
                break;
        }
    }
}
