/*
 * Base for screens that have the navigation drawer and the custom home action bar. onCreate
 * creates the SessionManager and then builds the action bar and the drawer from it, both showing
 * login or logout items by the session's state. On a fresh start it also shows the home fragment.
 * A drawer click reaches displayView by title, which either swaps a fragment into frame_container
 * or starts another activity, and logging out rebuilds bar and drawer. The refresh menu item runs
 * a RefreshTask on the fragment tagged mRefreshableFragmentTag, and setRefreshActionButtonState
 * lets that item show a spinner.
 */
package biz.fenmelio.app.vbs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import biz.fenmelio.app.vbs.adapter.OneStopNavDrawerListAdapter;
import biz.fenmelio.app.vbs.fragment.ExtraContentFragment;
import biz.fenmelio.app.vbs.fragment.FeedbackFragment;
import biz.fenmelio.app.vbs.fragment.LaunchFragment;
import biz.fenmelio.app.vbs.fragment.TroubleshootingFragment;
import biz.fenmelio.app.vbs.model.OneStopNavDrawerItem;
import biz.fenmelio.app.vbs.model.Refreshable;
import biz.fenmelio.app.vbs.util.Constant;
import biz.fenmelio.app.vbs.util.OneStopUtil;
import biz.fenmelio.app.vbs.util.RefreshTask;
import biz.fenmelio.app.vbs.util.SessionManager;

import java.util.ArrayList;

public class OneStopMainActivity extends OneStopBaseActivity {

       protected  DrawerLayout mDrawerLayout;
       protected OneStopNavDrawerListAdapter mAdapter;
       protected TypedArray mNavMenuIcons;
       /**
        * Tag of the fragment the refresh action works on; displayView sets it when the
        * troubleshooting fragment is shown, and subclasses may set it for their own lists.
        */
       protected String mRefreshableFragmentTag;
       protected String mActivityTag;
       /**
        * Created in onCreate before the action bar and drawer are built, since both read its login
        * state.
        */
       protected SessionManager mUserSession;
       protected String[] mNavMenuTitles;
       protected ArrayList<OneStopNavDrawerItem> mNavDrawerItems;
       protected View mOneStopMenuView;
       protected ListView mDrawerList;
       private Context mContext;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			// The application context is kept for the session manager. The session must exist
			// before the action bar and drawer are built, because both pick their login or logout
			// items from it. On a fresh start the drawer shows the home view before the back stack
			// pop that follows.
			mContext = getApplicationContext();
			
	        //Initialise session manager
	        mUserSession = new SessionManager(mContext);
			
			// Setup the action bar layout and click listener
            setSupportActionBar();

			//Get the Navigation drawer screen and set listeners 
			setDrawerNavigation(savedInstanceState);	
			// On a fresh start the home view is the screen's first: its back stack entry is
			// popped, so Back leaves the screen instead of emptying it.
			if (savedInstanceState == null)
				getSupportFragmentManager().popBackStack();
	   }

	    /**
	     * Inflates home_action_bar into the action bar and wires its buttons. It can be called
	     * again, as logoutUser does, to rebuild the bar after the login state changes.
	     */
	    protected void setSupportActionBar() {
			final ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowCustomEnabled(true);

			// Inflate the custom layout for this activity in action bar
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			View thisView = getLayoutInflater().inflate(R.layout.home_action_bar, null);
			actionBar.setCustomView(thisView);

			ImageButton btnDrawer = (ImageButton)thisView.findViewById(R.id.imgDrawerIcon);
			//Drawer button click toggles the drawer
			btnDrawer.setOnClickListener(new View.OnClickListener()
			{
               @Override
               public void onClick(View v)
               {
                  openCloseDrawer();
               }
			});
			// Visibility of login and logout button on user's login status
			Button btnLogout = (Button)thisView.findViewById(R.id.actionbar_button_logout);
			Button btnLogin = (Button)thisView.findViewById(R.id.actionbar_button_login);

		    // Exactly one of the two buttons stays visible: a logged-in user sees Log out, and
		    // anyone else, including when there is no session, sees Log in.
		    if (mUserSession != null && mUserSession.isLoggedIn())
            {
              btnLogin.setVisibility(View.GONE);
			  btnLogout.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					logoutUser();
				  }
			  });
            }
			else
			{
				btnLogout.setVisibility(View.GONE);
				btnLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openLoginActivity();
					}
				});
            }
			
			// Manifest refresh button handling
			ImageButton btnManifestRefresh = 
				(ImageButton)thisView.findViewById(R.id.imgManifestRefresh);
				
			//Manifest refresh button click
			btnManifestRefresh.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
						refreshManifestActivity();
		           }
            });
       }
	   
	   protected void refreshManifestActivity()
	   {
				// Starts ManifestActivity anew through OneStopUtil; this button reloads manifests
				// this way rather than through the Refreshable path in onOptionsItemSelected.
				OneStopUtil.startNewActivity(OneStopMainActivity.this,
				                                ManifestActivity.class);
       }

       /**
        * Builds ten drawer items for a logged-in user (Home, Log out, Zone status, Notifications,
        * Manifests, Send feedback, Check connection, then the three content pages) and nine
        * otherwise, with no Manifests. Titles and icons come from resource arrays by Constant
        * indices, except the logout title, which comes from menu_logout_text and reuses the login
        * icon. The icon array is recycled once all ids are read, so it must not be read again.
        */
       protected void setDrawerNavigation(Bundle savedInstanceState)
       {
           // setContentView replaces the whole layout on every call, so the drawer views are
           // looked up again and the list is rebuilt, as when logoutUser calls this with null.
           setContentView(R.layout.onestop_menu);
           //Getting all the string array and icon id to set the navigation list 
           mNavMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

           // nav drawer icons from resources
           mNavMenuIcons = getResources()
                        .obtainTypedArray(R.array.nav_drawer_icons);
   			
           //Drawer layout
           mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		   //Drawer list
	       mDrawerList = (ListView) findViewById(R.id.list_slidermenu);	

			//Create drawer container
            mNavDrawerItems = new ArrayList<OneStopNavDrawerItem>();

			// Home
            mNavDrawerItems.add(new
					 OneStopNavDrawerItem(mNavMenuTitles[Constant.MENU_HOME_INDEX],
                     				mNavMenuIcons.getResourceId(Constant.MENU_HOME_INDEX, -1)));
            
            //Show logout item for a logged in user, login item otherwise
            if (mUserSession != null && mUserSession.isLoggedIn())
            {
               // Logout Item
               mNavDrawerItems.add(new 
					OneStopNavDrawerItem(getResources().getString(R.string.menu_logout_text),
                       				mNavMenuIcons.getResourceId(Constant.MENU_LOGIN_INDEX, -1)));
            }
            else
            {
               // Login Item
               mNavDrawerItems.add(new
					OneStopNavDrawerItem(mNavMenuTitles[Constant.MENU_LOGIN_INDEX],
                       				mNavMenuIcons.getResourceId(Constant.MENU_LOGIN_INDEX, -1)));
            }

            // Zone status
            mNavDrawerItems.add(new
					OneStopNavDrawerItem(mNavMenuTitles[Constant.MENU_ZONESTATUS_INDEX],
                       				mNavMenuIcons.getResourceId(Constant.MENU_ZONESTATUS_INDEX, -1)));

            // Notices
		    mNavDrawerItems.add(new
					OneStopNavDrawerItem(
                       	mNavMenuTitles[Constant.MENU_NOTIFICATION_INDEX],
                       	mNavMenuIcons.getResourceId(Constant.MENU_NOTIFICATION_INDEX, -1)));

			//To hide manifest list from anonymous user menu item
			if (mUserSession != null && mUserSession.isLoggedIn())
			{
               //Manifest Item
		      mNavDrawerItems.add(new
					OneStopNavDrawerItem(
                       	mNavMenuTitles[Constant.MENU_MANIFESTS_INDEX],
                       	mNavMenuIcons.getResourceId(Constant.MENU_MANIFESTS_INDEX, -1)));
			}

            // Send Feedback 
			mNavDrawerItems.add(new
					OneStopNavDrawerItem(
                       	mNavMenuTitles[Constant.MENU_FEEDBACK_INDEX],
                       	mNavMenuIcons.getResourceId(Constant.MENU_FEEDBACK_INDEX, -1)));

			// Troubleshooting 
			mNavDrawerItems.add(new
					OneStopNavDrawerItem(
                       	mNavMenuTitles[Constant.MENU_CONNECTION_INDEX],
                       	mNavMenuIcons.getResourceId(Constant.MENU_CONNECTION_INDEX, -1)));

			// Terms and Condition
			mNavDrawerItems.add(new
					OneStopNavDrawerItem(
                       	mNavMenuTitles[Constant.MENU_TERMSCONDITION_INDEX],
                       	mNavMenuIcons.getResourceId(Constant.MENU_TERMSCONDITION_INDEX, -1)));

			// Privacy policy 
			mNavDrawerItems.add(new
					OneStopNavDrawerItem(
                       	mNavMenuTitles[Constant.MENU_PRIVACYPOLICY_INDEX],
                       	mNavMenuIcons.getResourceId(Constant.MENU_PRIVACYPOLICY_INDEX, -1)));

			// About
			mNavDrawerItems.add(new
					OneStopNavDrawerItem(
                       	mNavMenuTitles[Constant.MENU_ABOUT_INDEX],
                       	mNavMenuIcons.getResourceId(Constant.MENU_ABOUT_INDEX, -1)));

           //Release the typed array
           mNavMenuIcons.recycle();

           // setting the nav drawer list adapter
           mAdapter = new OneStopNavDrawerListAdapter(getApplicationContext(),
                                                            mNavDrawerItems);
           // Drawer positions follow this list rather than the Constant indices, because the
           // login-dependent Manifests item shifts the entries after it. That is why clicks are
           // dispatched by title and not by position.
           mDrawerList.setAdapter(mAdapter);

           //Show corresponding home view
           if (savedInstanceState == null)
           {
               // Runs only on a fresh start, since after recreation the fragment manager restores
               // the fragment that was showing. logoutUser passes null, so a logout also returns
               // to the home view.
               displayView(mNavMenuTitles[Constant.MENU_HOME_INDEX]);
           }
			 
			// Set on item click listener
		    mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
       }

	   /**
       * Slide menu item click listener
       * */
       protected class SlideMenuClickListener implements ListView.OnItemClickListener {
              
              @Override
              public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    // display view for selected nav drawer item
                    OneStopNavDrawerItem item =
						(OneStopNavDrawerItem)parent.getAdapter().getItem(position);
					// Dispatch uses the item's title text, so it follows whichever list the
					// current login state produced.
					String menuTitle = item.getTitle();
					displayView(menuTitle);
              }
        }
		
       protected void displayView(String menuTitle)
       {
               Fragment fragment = null;
			   String fragmentTag = "";
			   Bundle args = new Bundle();
               // Titles are matched against these literal strings, so the entries in
               // nav_drawer_items and menu_logout_text must read exactly the same for an item to
               // act. A title that matches nothing does nothing.
               if (menuTitle.equals("Home"))
               {
                  // Home View
                  fragment = new LaunchFragment();
				  fragmentTag = "home_fragment";
               }
               else if (menuTitle.equals("Log in"))
               {
                  // Login View
                  openLoginActivity();
               }
			   // Login menu item and successful session is used as logout button
               else if (menuTitle.equals("Log out"))
               {
                  // Logout View
                   logoutUser();
               }
               else if (menuTitle.equals("Zone status"))
               {
                  // Zone status Item
                  OneStopUtil.startNewActivity(OneStopMainActivity.this, ZonesActivity.class);
               }
               else if (menuTitle.equals("Notifications"))
               {
                  // Notices Item
                  OneStopUtil.startNewActivity(OneStopMainActivity.this, NoticeActivity.class);
               }
               else if (menuTitle.equals("Manifests"))
               {
			  	  // Manifest Item
                  OneStopUtil.startNewActivity(OneStopMainActivity.this, ManifestActivity.class);
               }
               else if (menuTitle.equals("Send feedback"))
               {  
                  // Feedback Item
                  fragment = new FeedbackFragment();
				  fragmentTag = "feedback_fragment";
               }
               else if (menuTitle.equals("Check connection"))
               {                           
                  // Troubleshooting Item
                  fragment = new TroubleshootingFragment();
				  fragmentTag = "troubleshooting_fragment";		
               }
			   // About, Terms & Condition, and Privacy Policy are all extracontent fragment
			   // which have own string id.
               else if (menuTitle.equals("Terms & conditions"))
               {  
	              // Extra content division
				  args.putInt("content", R.string.terms_and_conditions);
				  // Each content page gets a string resource id under content and its own tag
				  // under contentType, so one ExtraContentFragment class serves Terms, Privacy and
				  // About.
				  args.putString("contentType",
						"extracontent_termscondition_fragment");
                  fragment = new ExtraContentFragment();
				  fragment.setArguments(args);
			 	  fragmentTag = "extracontent_termscondition_fragment";
               }
			   else if (menuTitle.equals("Privacy policy")) 
		       {
				  // Extra content division
        	      args.putInt("content", R.string.privacy_policy);
				  args.putString("contentType",
					"extracontent_privacypolicy_fragment");
                  fragment = new ExtraContentFragment();
				  fragment.setArguments(args);
				  fragmentTag = "extracontent_privacypolicy_fragment";
		       }
			   else if (menuTitle.equals("About"))
               {  
                  // Extra content division
				  args.putInt("content", R.string.about);
				  args.putString("contentType",
						"extracontent_about_fragment");
				  fragment = new ExtraContentFragment();
				  fragment.setArguments(args);
			 	  fragmentTag = "extracontent_about_fragment";
               }
               // Only the fragment branches reach this block. The login, logout and
               // activity-starting branches leave fragment null, so the frame and the drawer stay
               // as they are.
               if (fragment != null)
               {
                  OneStopUtil.replaceFragment(getSupportFragmentManager(),
						                             R.id.frame_container, fragment,
                                                        fragmentTag);
                  // close the drawer
                  mDrawerLayout.closeDrawer(mDrawerList);
                  // Assign it to access refresh button for Troubleshooting fragment
                  if (menuTitle.equals("Check connection"))
                  {
                         // Only the troubleshooting fragment updates the refresh target; showing
                         // any other fragment leaves the previous tag in place.
                         mRefreshableFragmentTag = fragmentTag;
                  }
            }
       }

       protected void openLoginActivity() {
              OneStopUtil.startNewActivity(OneStopMainActivity.this, LoginActivity.class);
       }

       protected void openCloseDrawer()
       {
              // Open the drawer if it is closed, close it otherwise
              if(!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                     mDrawerLayout.openDrawer(Gravity.LEFT);
              } else {
                     mDrawerLayout.closeDrawer(Gravity.LEFT);
              }
       }

       protected void logoutUser()
	   {
              // The session is logged out first, so that the rebuilt action bar and drawer see the
              // logged-out state: the Log in button returns and Manifests leaves the menu.
              // setDrawerNavigation(null) then also redisplays the home fragment.
              mUserSession.logoutUser();
			  //Refresh action bar and drawer 
			  setSupportActionBar();
			  setDrawerNavigation(null);
			  //Show toast
			  showLogoutToast();
       }
	   
	   protected void showLogoutToast()
	   {
		   View thisView = getLayoutInflater().inflate(R.layout.logout_view, null);
		   // Places the toast just under the action bar. With a bar height of 96 px the offset
		   // becomes 116; with no bar, or a height still at 0, it stays 120.
		   int yOffset = 120;
		   int actionBarHeight = 0;
		   if (getSupportActionBar() != null)
		   {
			   actionBarHeight = getSupportActionBar().getHeight();
			   if (actionBarHeight != 0)
					yOffset = actionBarHeight + 20;
		   }
		   Toast toast = new Toast(this);
		   toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, yOffset);
		   toast.setView(thisView);
		   toast.show();
	   }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean handled = true;
            Refreshable currentList;
            FragmentManager fm = getSupportFragmentManager();
            switch (item.getItemId()) {
                case R.id.action_refresh:
                    // The fragment stored under the current refresh tag must implement Refreshable
                    // for this cast to succeed; it is then handed to a RefreshTask built with this
                    // activity.
                    currentList = (Refreshable)fm.findFragmentByTag(mRefreshableFragmentTag);
                    RefreshTask refreshTask = new RefreshTask(this);
                    refreshTask.execute(currentList);
                    break;
                default:
                    // Every other menu item falls through to the base class, whose result is
                    // returned.
                    handled =  super.onOptionsItemSelected(item);
                    break;
            }
            return handled;
        }

        public void setRefreshActionButtonState(boolean refreshing) {
            // optionsMenu is inherited; while it is unset, this call changes nothing.
            if (optionsMenu == null) {
                return;
            }

            final MenuItem refreshItem = optionsMenu.findItem(R.id.action_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    // While refreshing, the refresh item's icon is replaced by an indeterminate
                    // progress layout; passing null removes that view again.
                    MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
                } else {
                    MenuItemCompat.setActionView(refreshItem, null);
                }
            }
        }
}
