/*
 * Reads and writes user accounts (ParseUser) and their matching "FLUserInfo" profile records on
 * the Parse backend, joined through the profile's "user" pointer. Every e-mail stored or searched
 * on ParseUser is given the current app flavor's suffix, so accounts from different flavors can
 * share one backend. Methods come in blocking and callback-based pairs. The blocking ones call
 * Parse synchronously and report failure as null or false. The others return at once and answer
 * through the given listener. Registration and save paths also pin the written records to the
 * local datastore, which UserWorkerLocal reads back.
 */
package com.pritaro.database.parse;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.facebook.model.GraphUser;
import com.pritaro.enums.AppFlavor;
import com.pritaro.enums.UserLevel;
import com.pritaro.listener.ApiCallbackParseUser;
import com.pritaro.listener.ApiCallbackUserInfoList;
import com.pritaro.listener.GroupAdminCallback;
import com.pritaro.listener.UserInfoCallback;
import com.pritaro.model.GroupAdmin;
import com.pritaro.model.GroupInfo;
import com.pritaro.model.UserInfo;
import com.pritaro.utils.LangUtil;
import com.pritaro.utils.LocationUtil;
import com.pritaro.utils.NetworkUtils;
import com.pritaro.utils.Preferences;
import com.pritaro.utils.io.ImageLoader;
import com.google.android.gms.plus.model.people.Person;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains database API for User
 */
public class UserWorker extends BaseWorker {
    public static String TAG = "UserWorker";
    /**
     * Starts an asynchronous profile lookup for the logged-in user; with nobody logged in it
     * returns null and the callback is never invoked.
     */
    public static ParseQuery<ParseObject> getUserInfo(final UserInfoCallback callback)
    {
        ParseUser parseUser = ParseUser.getCurrentUser();
        return getUserInfoByUser(parseUser, callback);
    }

    public static void save(UserInfo userInfo, final File photoFile)
    {
        final ParseObject parseObject = userInfo.getParseObject();
        // With a photo, the file is uploaded first and the profile is saved from the upload's
        // callback, so the record is written with the file already attached; without one, the
        // profile is saved straight away.
        if (photoFile != null)
        {
            byte[] bytes = ImageLoader.getBytesFromFile(photoFile);
            final ParseFile parseFile = new ParseFile(bytes);
            parseFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    parseObject.put(UserInfo.IMAGE_DATA_PROPERTY, parseFile);
                    UserWorker.save(parseObject);
                }
            });
        }
        else
        {
            UserWorker.save(parseObject);
        }
    }

    /**
     * Fire-and-forget background save: the caller gets no result or error.
     */
    private static void save(ParseObject parseObject)
    {
        parseObject.saveInBackground();
    }

    /**
     * Blocking save used after social login: it reuses any profile already linked to parseUser,
     * links and saves both records, and pins them locally. It returns the passed userInfo on
     * success, or null if a different account already holds the e-mail or any Parse call throws.
     */
    public static UserInfo save(UserInfo userInfo, ParseUser parseUser, byte[] imageBlob)
    {
        userInfo.setLang(LangUtil.getLang());
        ParseObject parseObject = userInfo.getParseObject();
        try
        {
            // Looking the profile up first means a repeated login reuses the linked FLUserInfo
            // record instead of creating a second one for the same user.
            UserInfo exisTingUserInfo = getUserInfoByUser(parseUser);
            if(exisTingUserInfo != null) {
                parseObject = exisTingUserInfo.getParseObject();
                Log.d(TAG, "this user info is exist! Use this instead create a new one!");
            }
            parseObject.put("user", parseUser);
            if(imageBlob != null) {
                ParseFile parseFile = new ParseFile(imageBlob);
                parseFile.save();
                parseObject.put(UserInfo.IMAGE_DATA_PROPERTY, parseFile);
            }
            ParseUser existingUser = null;
            // A null e-mail skips the duplicate check, so existingUser stays null and the save
            // branch runs.
            if(userInfo.getEmail() != null) {
                existingUser = UserWorker.getUserByEmail(userInfo.getEmail());
            }
            if(existingUser == null) {
                if (userInfo.getEmail() != null){
                    // The flavor suffix is added only when an e-mail is present; an account
                    // without one keeps whatever e-mail it already had.
                    parseUser.setEmail(userInfo.getEmail() + AppFlavor.getCurrentAppType().getSuffix());
                }
                // The profile is saved before the user, and both are saved before pinning, so only
                // records the server accepted reach the local datastore.
                parseObject.save();
                parseUser.save();
                parseObject.pin();
                parseUser.pin();
                Log.d(TAG, "save was successed!");
            } else {
                // Another account already owns this e-mail, so the just-created parseUser is
                // deleted and the session cleared, and the caller receives null.
                parseUser.delete();
                ParseUser.logOut();
                userInfo = null;
            }
        }
        catch (ParseException ex)
        {
            // Any Parse failure in the steps above, including the image upload, ends here and is
            // reported only as a null result.
            userInfo = null;
            Log.e(TAG, "save: " + ex.getMessage());
        }
        return userInfo;
    }

    /**
     * Asynchronous form: it queries the first FLUserInfo whose "user" points at parseUser, with
     * the user object included. A found record goes to onSuccess, an error goes to onFailure, and
     * an empty result with no error triggers neither.
     */
    public static ParseQuery<ParseObject> getUserInfoByUser(final ParseUser parseUser, final UserInfoCallback callback)
    {
        ParseQuery<ParseObject> query = null;
        if (parseUser != null)
        {
            query = ParseQuery.getQuery("FLUserInfo");
            query.include("user");
            query.whereEqualTo("user", parseUser);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject userInfo, ParseException e) {
                    if (e == null)
                    {
                        if (userInfo != null)
                        {
                            UserInfo ui = new UserInfo(userInfo, parseUser);
                            Log.d("UserInfo", "UserInfo email: " + ui.getDisplayName() + ", displayName: " + ui.getDisplayName());
                            callback.onSuccess(ui);
                        }
                    }
                    else
                    {
                        callback.onFailure(e.toString());
                    }
                }
            });
        }
        return query;
    }

    /**
     * Blocking form of the lookup above; when getFirst throws, the exception is printed and null
     * is returned.
     */
    public static UserInfo getUserInfoByUser(final ParseUser parseUser)
    {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLUserInfo");
        query.include("user");
        query.whereEqualTo("user", parseUser);

        UserInfo userInfo = null;
        try {
            userInfo = new UserInfo(query.getFirst(), parseUser);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Same blocking lookup for the logged-in user; it returns null when no one is logged in or the
     * query throws.
     */
    public static UserInfo getUserInfo()
    {
        UserInfo userInfo = null;
        ParseUser parseUser = ParseUser.getCurrentUser();
        if (parseUser != null)
        {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("FLUserInfo");
            query.include("user");
            query.whereEqualTo("user", parseUser);
            try {
                userInfo = new UserInfo(query.getFirst(), parseUser);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    /**
     * Asynchronous e-mail search; the suffix is appended here, so callers pass the bare address.
     */
    public static void getUserByEmail(String _email, final FindCallback<ParseUser> _callback)
    {
        ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
        query.whereEqualTo("email", _email + AppFlavor.getCurrentAppType().getSuffix());
        query.findInBackground(_callback);
    }

    /**
     * Blocking e-mail search that returns the first match. It returns null both when nothing
     * matches and when the query throws.
     */
    public static ParseUser getUserByEmail(String _email)
    {
        ParseQuery<ParseUser> query = ParseQuery.getQuery(ParseUser.class);
        query.whereEqualTo("email", _email + AppFlavor.getCurrentAppType().getSuffix());
        ParseUser parseUser = null;
        try {
            List<ParseUser> finds = query.find();
            parseUser = finds.size() == 0 ? null : finds.get(0);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parseUser;
    }

    /**
     * Two chained background queries: the ParseUser is fetched by object id, then its FLUserInfo
     * record is looked up. Either failure is passed to onFailure as the exception's string form.
     */
    public static void getUserById(String userId, final UserInfoCallback _callback)
    {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.getInBackground(userId, new GetCallback<ParseUser>() {
            @Override
            public void done(final ParseUser parseUser, ParseException e) {
                if (e == null)
                {
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("FLUserInfo");
                    query.whereEqualTo("user", parseUser);
                    query.getFirstInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {
                            if (e == null)
                            {
                                _callback.onSuccess(new UserInfo(parseObject, parseUser));
                            }
                            else
                            {
                                _callback.onFailure(e.toString());
                            }
                        }
                    });
                }
                else {
                    _callback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * Writes the device's last known position as "lastKnownLocation" on both the user's FLUserInfo
     * record and the "Installation" record pointing at that user. It does nothing when the network
     * is down or no one is logged in.
     */
    public static void updateUserLocation(final Context context)
    {
        if (NetworkUtils.isNetworkAvailable(context))
        {
            final ParseUser parseUser = ParseUser.getCurrentUser();

            if (parseUser != null)
            {
                // This chain and the "Installation" chain below run independently, so either
                // record can be updated without the other.
                final ParseQuery<ParseObject> query = ParseQuery.getQuery("FLUserInfo");
                query.whereEqualTo("user", parseUser);
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject userInfo, ParseException e) {
                        if (e == null)
                        {
                            parseUser.fetchIfNeededInBackground();
                            // The record found above is fetched again by its object id on the same
                            // query, and the location is written to that fetched copy.
                            query.getInBackground(userInfo.getObjectId(), new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject parseObject, ParseException e) {
                                    if (e == null)
                                    {
                                        Location currentLocation = LocationUtil.getLastKnownLocation(context);
                                        parseObject.put("lastKnownLocation", new ParseGeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
                                        // saveEventually queues the write locally and sends it
                                        // when Parse can reach the server, so the caller gets no
                                        // completion signal.
                                        parseObject.saveEventually();
                                    }
                                }
                            });
                        }
                    }
                });
                final ParseQuery<ParseObject> queryInstall = ParseQuery.getQuery("Installation");
                queryInstall.whereEqualTo("user", parseUser);
                queryInstall.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject userInfo, ParseException e) {
                        if (e == null)
                        {
                            parseUser.fetchIfNeededInBackground();
                            queryInstall.getInBackground(userInfo.getObjectId(), new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject parseObject, ParseException e) {
                                    if (e == null)
                                    {
                                        Location currentLocation = LocationUtil.getLastKnownLocation(context);
                                        parseObject.put("lastKnownLocation", new ParseGeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
                                        parseObject.saveEventually();
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }


    /**
     * Blocking registration that throws ParseException to the caller. The account is signed up
     * first, then the profile is saved with the flavor name in "appType", the optional photo and
     * the user pointer, and is pinned locally.
     */
    public static ParseUser register(UserInfo userInfo, File photoFile) throws ParseException
    {
        ParseUser parseUser = new ParseUser();
        userInfo.setEmail(userInfo.getEmail() + AppFlavor.getCurrentAppType().getSuffix());
        parseUser.setEmail(userInfo.getEmail() + AppFlavor.getCurrentAppType().getSuffix());
        parseUser.setPassword(userInfo.getPassword());
        parseUser.setUsername(userInfo.getEmail() + AppFlavor.getCurrentAppType().getSuffix());
        // If signUp throws, the method exits here and no profile record or photo is written.
        parseUser.signUp();

        ParseObject parseObject = userInfo.getParseObject();
        parseObject.put("appType", AppFlavor.getCurrentAppType().getName());
        if (photoFile != null)
        {
            byte[] bytes = ImageLoader.getBytesFromFile(photoFile);
            ParseFile parseFile = new ParseFile(bytes);
            parseFile.save();
            parseObject.put(UserInfo.IMAGE_DATA_PROPERTY, parseFile);
        }
        // The user pointer is set only after signUp, once the ParseUser exists on the server.
        parseObject.put("user", parseUser);
        parseObject.save();
        parseObject.pin();
        return parseUser;
    }

    /**
     * Blocking check for whether any account holds the suffixed e-mail. A query error is logged
     * and reported as false, the same as "not found".
     */
    public static boolean isUserExists(String email){
        boolean isUser = false;
        try {
            int coutRes = 0;
            ParseQuery<ParseUser> query = ParseUser.getQuery();
            query.whereEqualTo("email", email + AppFlavor.getCurrentAppType().getSuffix());
            coutRes = query.count();
            if(coutRes > 0){
                isUser = true;
            }
        } catch (ParseException e) {
            Log.e(TAG, "isUserExists: "+ e.getMessage());
        }
        return isUser;
    }

    /**
     * Asynchronous count of accounts with the suffixed e-mail; the caller's CountCallback decides
     * what a positive count means.
     */
    public static void isUserExists(String email, CountCallback _callback){
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("email", email + AppFlavor.getCurrentAppType().getSuffix());
        query.countInBackground(_callback);
    }

    /**
     * Blocking Google sign-in. An existing account is logged in with the password derived from the
     * Google profile, and a new one is registered. It returns true only if that login or
     * registration succeeded.
     */
    public static boolean authenticateGoogleUser(String email, Person _googleUser, Context ctx){
        boolean isAuthGoogle = false;
        if(isUserExists(email)){
            String accesPass = getAccessPasGoogleUser(_googleUser, email);
            try {
                ParseUser.logIn(email + AppFlavor.getCurrentAppType().getSuffix(), accesPass);
                isAuthGoogle = true;
            } catch (ParseException e) {
                Log.e(TAG, "authenticateGoogleUser: " + e.getMessage());
            }
        } else {
            // A count failure inside isUserExists also leads here, so a query error results in a
            // registration attempt.
            isAuthGoogle = registerGoogleUser(email, _googleUser, ctx);
        }
        return isAuthGoogle;
    }

    /**
     * Creates the account with the suffixed e-mail as both e-mail and username, then saves a
     * pinned profile with names, language, the Google flag, the welcome level and an optional
     * avatar. The account is signed up before the profile is saved, so a failure after signUp
     * leaves an account with no profile and returns false.
     */
    private static boolean registerGoogleUser(String email, Person _googleUser, Context ctx){
        boolean isRegistered = false;
        ParseUser pu = new ParseUser();
        String accesPass = getAccessPasGoogleUser(_googleUser, email);
        pu.setEmail(email + AppFlavor.getCurrentAppType().getSuffix());
        pu.setUsername(email + AppFlavor.getCurrentAppType().getSuffix());
        pu.setPassword(accesPass);
        JSONObject serviceParams = new JSONObject();
        JSONObject serviceData = new JSONObject();
        try {
            serviceData.put("id", _googleUser.getId());
            serviceData.put("email", email);
            serviceParams.put("google", serviceData);
            pu.signUp();

            UserInfo userInfo = new UserInfo();
            Person.Name name = _googleUser.getName();
            Person.Image image = _googleUser.getImage();

            userInfo.setEmail(email + AppFlavor.getCurrentAppType().getSuffix());
            userInfo.getParseObject().put("appType", AppFlavor.getCurrentAppType().getName());
            userInfo.setFirstName(name.getGivenName());
            userInfo.setLastName(name.getFamilyName());
            userInfo.setGoogleUser(true);
            userInfo.setLang(LangUtil.getLang());
            userInfo.setLevel(UserLevel.USER_LEVEL_WELCOME_IN_FIND_LOST.getUserLevel());
            ParseObject user = userInfo.getParseObject();

            // The avatar is optional twice over: a profile without an image and a download that
            // yields no bytes both skip the file upload.
            if(image != null){
                byte[] bytes = ImageLoader.getBytesFileFromUrl(image.getUrl());
                if(bytes != null){
                    ParseFile parseFile = new ParseFile(bytes);
                    parseFile.save();
                    user.put(UserInfo.IMAGE_DATA_PROPERTY, parseFile);
                }
            }

            user.put("user", pu);
            user.save();
            user.pin();
            isRegistered = true;
        } catch (JSONException e) {
            Log.e(TAG, "registerGoogleUser: " + e.getMessage());
        } catch (ParseException e) {
            Log.e(TAG, "registerGoogleUser: " + e.getMessage());
        }
        return isRegistered;
    }

    /**
     * The password is the Google id followed by the e-mail with every "@" removed, so the same
     * Google profile always yields the same password. For example, id "123" with "a@b" gives
     * "123ab".
     */
    private static String getAccessPasGoogleUser(Person _googleUser, String _curentEmail){
        return _googleUser.getId() + _curentEmail.replace("@", "");
    }

    /**
     * Reloads the given user from the server in the background, passing the refreshed object or
     * the error to the listener.
     */
    public static void getParseUserById(ParseUser _owner, final ApiCallbackParseUser _callback){
        _owner.fetchInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser parseUser, ParseException e) {
                if(e == null){
                    _callback.onSuccess(parseUser);
                } else {
                    _callback.onError(e);
                }
            }
        });
    }

    /**
     * Builds a Facebook profile with names, appType and the Facebook flag, downloads the profile
     * picture, then hands everything to the blocking save(UserInfo, ParseUser, byte[]), whose
     * result is returned.
     */
    public static UserInfo registerFacebookUser(GraphUser fbuser, ParseUser _user){
        UserInfo userInfo = new UserInfo();
        // A profile without e-mail leaves it unset: EmialActivity asks for it.
        if (fbuser.getProperty("email") != null) {
            userInfo.setEmail(fbuser.getProperty("email") + AppFlavor.getCurrentAppType().getSuffix());
        }
        userInfo.setFirstName(fbuser.getFirstName());
        userInfo.setLastName(fbuser.getLastName());
        userInfo.getParseObject().put("appType", AppFlavor.getCurrentAppType().getName());
        userInfo.setFacebookUser(true);
        String url = String.format(Preferences.FACEBOOK_GET_PROFILE_PICTURE_URL, fbuser.getId());
        // If the download throws, imageData keeps this empty array, so save still receives a
        // non-null blob.
        byte[] imageData = new byte[0];
        try {
            imageData = ImageLoader.getImg_UrlConn(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return save(userInfo, _user, imageData);
    }

    /**
     * Variant for the logged-in user that also sets the welcome level and fetches the picture
     * through getBytesFileFromUrl; a null result there makes save skip the image.
     */
    public static UserInfo registerFacebookUser(GraphUser fbuser)
    {
        UserInfo userInfo = new UserInfo();
        // A profile without e-mail leaves it unset: EmialActivity asks for it.
        if (fbuser.getProperty("email") != null) {
            userInfo.setEmail(fbuser.getProperty("email") + AppFlavor.getCurrentAppType().getSuffix());
        }
        userInfo.setFirstName(fbuser.getFirstName());
        userInfo.setLastName(fbuser.getLastName());
        userInfo.getParseObject().put("appType", AppFlavor.getCurrentAppType().getName());
        userInfo.setLevel(UserLevel.USER_LEVEL_WELCOME_IN_FIND_LOST.getUserLevel());
        userInfo.setFacebookUser(true);
        String url = String.format(Preferences.FACEBOOK_GET_PROFILE_PICTURE_URL, fbuser.getId());

        byte[] imageData = ImageLoader.getBytesFileFromUrl(url);
        return save(userInfo, ParseUser.getCurrentUser(), imageData);
    }

    /**
     * The e-mail is passed on unchanged, without the flavor suffix.
     */
    public static void resetPassword(String _email, RequestPasswordResetCallback callback){
        ParseUser.requestPasswordResetInBackground(_email, callback);
    }

    /**
     * Asks in the background whether the current user administers any of the given groups. The
     * callback gets true when the first matching "FLGroupAdmin" record has the role "owner" or
     * "moderator", and false when none match.
     */
    public static void isUserGroupAdmin(final List<GroupInfo> group, final GroupAdminCallback callback){
        UserInfo userInfo = UserWorker.getUserInfo();
        // If the current user's profile cannot be loaded, nothing is queried and the callback is
        // never invoked.
        if(userInfo != null){
            final ParseQuery<ParseObject> query = ParseQuery.getQuery("FLGroupAdmin");
            List<ParseObject> objs = new ArrayList<>();
            for(GroupInfo gi : group){
                objs.add(gi.getParseObject());
            }
            query.whereContainedIn("groupID", objs);
            query.whereEqualTo("userID", ParseUser.getCurrentUser());
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> parseObjects, ParseException e) {
                    if(e == null){
                        if(parseObjects.size() == 0){
                            callback.onSuccess(false);
                        }else {
                            // Only the first returned record is inspected, so with several matches
                            // the answer depends on which one the server returns first.
                            GroupAdmin groupAdmin = new GroupAdmin(parseObjects.get(0));
                            callback.onSuccess(groupAdmin.getRole().equals("owner") || groupAdmin.getRole().equals("moderator"));
                        }
                    } else {
                        callback.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Despite the callback, the query runs synchronously on the caller's thread, and the listener
     * is called before this method returns.
     */
    public static void getUserById(String userId, final ApiCallbackParseUser _callback) {
        ParseUser parseUser = null;
        try {
            ParseQuery<ParseUser> query = ParseUser.getQuery();
            parseUser = query.get(userId);
            _callback.onSuccess(parseUser);
        } catch (ParseException e) {
            e.printStackTrace();
            _callback.onError(e);
        }
    }

    /**
     * Looks the address up under every flavor suffix, then loads the profiles of all matching
     * accounts.
     */
    public static void findUsersByEmailInWholeDB(final String email, final ApiCallbackUserInfoList callback){
        List<String> emailList = new ArrayList<>();
        // One candidate per flavor: with two flavors of suffixes S1 and S2, "a@b" becomes
        // ["a@bS1", "a@bS2"].
        for(AppFlavor af : AppFlavor.values()){
            emailList.add(email + af.getSuffix());
        }

        ParseQuery<ParseUser> queryUser = ParseQuery.getQuery(ParseUser.class);
        queryUser.whereContainedIn("email", emailList);
        queryUser.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if(e != null){
                    callback.onUserInfoListError(e.getMessage());
                } else {
                    ParseQuery<ParseObject> queryUserInfo = ParseQuery.getQuery("FLUserInfo");
                    queryUserInfo.include("user");
                    queryUserInfo.whereContainedIn("user", objects);
                    queryUserInfo.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            List<UserInfo> userInfoList = new ArrayList<>();
                            // the result list is null when the query failed
                            if (objects != null) {
                                for (ParseObject po : objects) {
                                    ParseUser parseUser = (ParseUser) po.getParseObject("user");
                                    // Each profile is built from its included user's e-mail, which
                                    // still carries that account's flavor suffix.
                                    userInfoList.add(new UserInfo(po, parseUser.getEmail()));
                                }
                            }
                            if (e == null) {
                                callback.onUserInfoListReady(userInfoList);
                            } else {
                                callback.onUserInfoListError(e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads in one background query the profiles of all given users, with their user objects
     * included.
     */
    public static void getUserInfoList(List<ParseUser> userList, final ApiCallbackUserInfoList callback){
        ParseQuery<ParseObject> queryUserInfo = ParseQuery.getQuery("FLUserInfo");
        queryUserInfo.include("user");
        queryUserInfo.whereContainedIn("user", userList);
        queryUserInfo.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                List<UserInfo> userInfoList = new ArrayList<>();
                // the result list is null when the query failed
                if (objects != null) {
                    for (ParseObject po : objects){
                        ParseUser parseUser = (ParseUser) po.getParseObject("user");
                        userInfoList.add(new UserInfo(po, parseUser));
                    }
                }
                // Built profiles are dropped when an error is reported; the callback receives
                // either the list or the error message.
                if (e == null) {
                    callback.onUserInfoListReady(userInfoList);
                } else {
                    callback.onUserInfoListError(e.getMessage());
                }
            }
        });
    }
}
