/*
 * Lets the signed-in user switch between, add or remove up to four saved accounts. The accounts
 * come from the "users_manager_acc" string in the "MultiUser" preferences: entries are separated
 * by commas and each entry's fields by ";;". loadUsers parses them into UserInfos, and the row
 * click handlers index that array by position. Selecting a row copies the account into the
 * "user_info" preferences and restarts the process at StartActivity. Deleting rewrites the stored
 * string, then reloads the rows, switches to the first remaining account, or logs out when no
 * account is left.
 */
package ir.brabetix.madyar.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.brabetix.madyar.Base.BaseActivity;
import ir.brabetix.madyar.R;
import ir.brabetix.madyar.WebServices.Base.APICallback;
import ir.brabetix.madyar.WebServices.Base.APIHelper;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MultiUsersSelect extends BaseActivity {

    /**
     * Row containers for the four account slots. loadUsers hides all four and then shows one per
     * stored entry, so slot n is visible only when at least n entries exist.
     */
    private LinearLayout user1Layout;
    private LinearLayout user2Layout;
    private LinearLayout user3Layout;
    private LinearLayout user4Layout;

    /**
     * Name labels for the slots. Tapping label n calls SelectUser(n), so label n must match
     * UserInfos[n-1].
     */
    private TextView user1,user2,user3,user4;
    private Button del1, del2, del3, del4;
    private Button AddUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // With no current user in StartActivity.USER the screen is not built at all: control goes
        // back to StartActivity and this activity closes.
        if (StartAgain()) {
            Log.e("CustomError", "" + StartAgain());
            Intent intent = new Intent(MultiUsersSelect.this, StartActivity.class);
            startActivity(intent);
            finish();
        } else {

            setContentView(R.layout.activity_multi_users_select);

            user1 = (TextView) findViewById(R.id.username1);
            user2 = (TextView) findViewById(R.id.username2);
            user3 = (TextView) findViewById(R.id.username3);
            user4 = (TextView) findViewById(R.id.username4);

            del1 = (Button) findViewById(R.id.del1);
            del2 = (Button) findViewById(R.id.del2);
            del3 = (Button) findViewById(R.id.del3);
            del4 = (Button) findViewById(R.id.del4);

            AddUser = (Button) findViewById(R.id.addUser);

            // Adding an account goes through LoginActivity with a description extra and closes
            // this screen, so the rows are rebuilt from preferences when the screen is opened
            // again.
            AddUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(MultiUsersSelect.this, LoginActivity.class);

                    intent.putExtra("extra-description", getString(R.string.AddUser));
                    startActivity(intent);
                    finish();

                }
            });

            // Delete buttons pass 1-based slot numbers, and DeleteUser turns each into the 0-based
            // index of the stored list.
            del1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteUser(1);
                }
            });
            del2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteUser(2);
                }
            });
            del3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteUser(3);
                }
            });
            del4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteUser(4);
                }
            });


            user1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SelectUser(1);

                }
            });

            user2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectUser(2);
                }
            });
            user3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectUser(3);
                }
            });
            user4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectUser(4);
                }
            });

            // These layouts must be found before loadUsers runs, because loadUsers and DeleteUser
            // both toggle their visibility.
            user1Layout = (LinearLayout) findViewById(R.id.user1Layout);
            user2Layout = (LinearLayout) findViewById(R.id.user2Layout);
            user3Layout = (LinearLayout) findViewById(R.id.user3Layout);
            user4Layout = (LinearLayout) findViewById(R.id.user4Layout);

            loadUsers();
        }
    }

    /**
     * Makes slot userListNum (1-based) the active account. loadUsers must already have filled
     * UserInfos for that slot, and a non-numeric userid makes Integer.parseInt throw. The numeric
     * ID is stored under "ID", and the credentials as "username,pass" under "uAndPOfUser".
     */
    private void SelectUser(int userListNum) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putInt("ID", Integer.parseInt(UserInfos[userListNum-1].userid));
        spEditor.putString("uAndPOfUser", UserInfos[userListNum-1].username + "," + UserInfos[userListNum-1].pass);

        spEditor.apply();
        // commit blocks until the values are written, so they reach storage before triggerRebirth
        // ends the process.
        spEditor.commit();
        Intent intent = new Intent(this, StartActivity.class);
        // Ending the process drops every static field, including StartActivity.USER, so the
        // relaunched app starts with only what is in the preferences.
        triggerRebirth(this, intent);
    }

    /**
     * Parsed accounts in stored order, filled by loadUsers and indexed by slot minus one. Entries
     * after the fourth stay null. An entry with fewer than six fields keeps only the fields read
     * before the exception.
     */
    private UserInfo[] UserInfos;

    /**
     * One stored account. Every field stays the string read from preferences, including userid,
     * which SelectUser parses as an int.
     */
    public class UserInfo {

        public String username;
        public String pass;
        public String userid;
        public String family;
        public String name;
        public String roleName;
    }

    /**
     * Starts StartActivity in a new task, finishes the calling activity, then ends the process
     * with exit code 0, so nothing after this call in the caller runs. The new-task flag is needed
     * because the context passed in may not be an activity.
     */
    public static void triggerRebirth(Context context, Intent nextIntent) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Runtime.getRuntime().exit(0);
    }


    /**
     * Rebuilds the four rows from preferences. All rows start hidden, so an empty string shows no
     * rows and leaves UserInfos unchanged. Example: "a;;p;;5;;F;;N;;R,b;;q;;7;;G;;M;;S" gives two
     * UserInfo entries and shows rows 1 and 2 as "F N" and "G M".
     */
    private void loadUsers()
    {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("MultiUser", Context.MODE_PRIVATE);
        String users = sp.getString("users_manager_acc", "");
        SharedPreferences.Editor spEditor = sp.edit();
        user1Layout.setVisibility(View.GONE);
        user2Layout.setVisibility(View.GONE);
        user3Layout.setVisibility(View.GONE);
        user4Layout.setVisibility(View.GONE);

        if (users != null && users.length() > 0)
        {
            String[] splittedUsers = users.split(",");
            UserInfos = new UserInfo[splittedUsers.length];
            for(int i= 0 ; i < splittedUsers.length ; i++)
            {
                String user = splittedUsers[i];
                String[] splittedAccUser = user.split(";;");
                try {
                    UserInfos[i] = new UserInfo();
                    UserInfos[i].username = splittedAccUser[0];
                    UserInfos[i].pass = splittedAccUser[1];
                    UserInfos[i].userid = splittedAccUser[2];
                    UserInfos[i].family = splittedAccUser[3];
                    UserInfos[i].name = splittedAccUser[4];
                    UserInfos[i].roleName = splittedAccUser[5];

                }catch (Exception e){}
                // Only the first four entries are parsed because only four slots exist. The array
                // still has the full length, so any later positions remain null.
                if(i == 3) {
                    break;
                }
            }
            // Row visibility follows the number of split entries, not the number parsed without
            // error. An exception on one row stops the rows after it from being shown.
            try {
                if(splittedUsers.length > 0){
                    user1.setText(UserInfos[0].family + " " + UserInfos[0].name);
                    user1Layout.setVisibility(View.VISIBLE);
                }
                if(splittedUsers.length > 1) {
                    user2.setText(UserInfos[1].family + " " + UserInfos[1].name);
                    user2Layout.setVisibility(View.VISIBLE);
                }
                if(splittedUsers.length > 2) {
                    user3.setText(UserInfos[2].family + " " + UserInfos[2].name);
                    user3Layout.setVisibility(View.VISIBLE);
                }
                if(splittedUsers.length > 3) {
                    user4.setText(UserInfos[3].family + " " + UserInfos[3].name);
                    user4Layout.setVisibility(View.VISIBLE);
                }

            }catch (Exception ex){}
        }
    }

    /**
     * Removes slot userListNum (1-based) by rebuilding the comma string from every other entry,
     * then picks what to show next. Example: with entries for user ids 5 and 7 and current user 5,
     * DeleteUser(1) stores only the id 7 entry and sets currentUserDeleted. It then reloads one
     * row and calls SelectUser(1), which switches to id 7 and restarts.
     */
    private void DeleteUser(int userListNum)
    {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("MultiUser", Context.MODE_PRIVATE);
        String users = sp.getString("users_manager_acc", "");
        SharedPreferences.Editor spEditor = sp.edit();
        user1Layout.setVisibility(View.GONE);
        user2Layout.setVisibility(View.GONE);
        user3Layout.setVisibility(View.GONE);
        user4Layout.setVisibility(View.GONE);

        if (users != null && users.length() > 0)
        {
            String[] splittedUsers = users.split(",");
            String updateUsers = "";
            boolean currentUserDeleted = false;
            for(int i= 0 ; i < splittedUsers.length ; i++)
            {
                // A comma goes in only between kept entries, so removing the first or last entry
                // leaves no leading or trailing comma.
                if(i != ( userListNum - 1))
                {
                    if(updateUsers.length() > 0)
                    {
                        updateUsers = updateUsers + ",";
                    }

                    updateUsers = updateUsers + splittedUsers[i];
                }
                else
                {
                    if(!splittedUsers[i].isEmpty())
                    {
                        String[] splittedAccUser = splittedUsers[i].split(";;");
                        // The removed entry counts as the current account only when it has more
                        // than three fields and its third field equals the signed-in user's ID.
                        if(splittedAccUser.length > 3)
                        {
                            currentUserDeleted = splittedAccUser[2].equals(StartActivity.USER.getUserID() + "");
                        }

                    }

                }

            }

            spEditor = sp.edit();
            spEditor.putString("users_manager_acc", updateUsers);
            spEditor.apply();

            // splittedUsers is the list before removal, so a length of 1 means the last saved
            // account was just removed, and the user is signed out completely.
            if(splittedUsers.length == 1)
            {
                logout();
            }
            else
            {
                // When the active account is deleted another one must take its place. Slot 1 is
                // the first remaining entry once loadUsers has parsed the shortened list.
                if(currentUserDeleted)
                {
                    loadUsers();
                    SelectUser(1);
                }
                else
                {
                    loadUsers();
                }
            }
        }
    }

    /**
     * Signs the current user out. It sends a server call whose success does nothing, wipes the
     * "user_info" preferences, clears the static user state and the badge count, and returns to
     * StartActivity.
     */
    private void logout() {
        APICallback<String, MultiUsersSelect> LogOutCallback = new APICallback<String, MultiUsersSelect>(this) {
            @Override
            public void onSuccessfulResponse(String x) {
            }
        };

        // The request reads the user ID, so it must be built before StartActivity.USER is set to
        // null below.
        APIHelper.getMadyarApi().exit(StartActivity.USER.getUserID() + "")
                .enqueue(LogOutCallback);

        SharedPreferences sp = getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        StartActivity.USER = null;

        ShortcutBadger.applyCount(this, 0);

        StartActivity.PRIMARY_INFO = null;
        Intent intent = new Intent(this, StartActivity.class);
        // CLEAR_TOP removes activities above an existing StartActivity in the task, so back does
        // not lead into screens of the signed-out user.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }
    /**
     * Returns true when no user is signed in. The log line dereferences StartActivity.USER first,
     * so a null user throws there and the catch returns true. The explicit null test is reached
     * only when a user is set.
     */
    private boolean StartAgain() {
        try {
            Log.e("CustomError", "UserID" + StartActivity.USER.getUserID());
            if (StartActivity.USER == null) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            Log.e("CustomError", "UserID : 0");
            return true;
        }
    }
}
