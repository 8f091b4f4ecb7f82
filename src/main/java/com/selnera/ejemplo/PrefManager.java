/*
 * Stores app settings, onboarding flags, login details, tour progress and purchase flags in two
 * Android SharedPreferences files: a general one named by PREF_NAME and a billing one named by
 * PREF_BILLING_NAME. The constructor opens both files and creates one editor for each. Every
 * setter puts a single value through the matching editor and calls commit(), so the value is on
 * disk before the setter returns. Getters read from the same files and return a fixed default for
 * any key never written, so a fresh install sees those defaults. Both monument sets and the photo
 * counter are updated by reading the current value and then writing a new one, and
 * isReviewtounlockActive is the only method that builds a key at run time.
 */
package com.selnera.ejemplo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * No values are cached in fields. Two PrefManager objects built from the same app read and write
 * the same named preference files, so a value committed through one is visible to the getters of
 * the other.
 */
public class PrefManager {

    /**
     * Kept after construction because getMustSeePicture resolves a drawable resource through it on
     * every call.
     */
    Context _context;
    /**
     * 0 is the value of Context.MODE_PRIVATE; it is passed to both getSharedPreferences calls in
     * the constructor.
     */
    int PRIVATE_MODE = 0;
    /**
     * pref and editor serve the general file. Each setter puts one value and commits at once, so
     * the shared editor never carries an uncommitted change from one setter into the next.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * The file name and every key string below are what actually gets written on the device.
     * Renaming any of them leaves the values already stored under the old string, where the
     * getters no longer find them and fall back to their defaults.
     */
    private static final String PREF_NAME = "touristEye-tutorial";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String IS_UPLOAD_ENABLED = "IsUploadEnabled";
    private static final String HAS_UPLOAD_ASKED = "HasUploadAsked";
    private static final String HAS_LANGUAGE_ASKED = "HasLanguageAsked";
    private static final String FIREBASE_STORAGE_ID = "FirebaseStorageID";
    private static final String SOURCE_REFERRAL = "SourceReferral";
    private static final String LOGIN_CHANNEL = "LoginChannel";
    private static final String LOGIN_ID = "LoginId";
    private static final String LOGIN_NAME = "LoginName";
    private static final String LOGIN_MAIL = "LoginMail";
    private static final String APP_LANGUAGE = "AppLanguage";
    private static final String LAST_TOUR_STEP = "LastTourStep";
    private static final String VISIT_TIME = "VisitTime";
    private static final String MUST_SEE_TEXT = "MustSeeText";
    private static final String MUST_SEE_PICTURE = "MustSeePicture";
    private static final String NUMBER_PHOTOS_TAKEN = "NumberPhotosTaken";
    private static final String CURRENT_TOUR = "CurrentTourID";
    private static final String NEW_SHAREABLE_IMAGE = "NewShareableImage";
    private static final String TUTORIAL_CARROUSEL_ACTIVITY = "TutorialCarrouselActivity";
    private static final String NEW_SPY_SYSTEM = "NewSpySystem";
    private static final String ITINERARY_FINISH = "ItineraryFinish";
    private static final String ITINERARY_FIRST_TIME = "ItineraryFirstTime";
    /**
     * The key contains a space; SharedPreferences treats it like any other character in a key.
     */
    private static final String UPDATE_LANGUAGE = "UPDATE LANGUAGE";
    private static final String SPY_HASH = "SpyHash";
    private static final String JOB_NOTIFICATION_ENTER_LINK = "JobNotificationEnterLink";
    private static final String JOB_NOTIFICATION_ENTER_RATE = "JobNotificationEnterRate";
    private static final String GPS_ON = "GPSOn";
    private static final String AUDIOGUIDE_ROBOT_VOICE = "AudioGuideRobotVoice";
    private static final String AUDIOGUIDE_LOCAL_VOICE = "AudioGuideLocalVoice";
    private static final String CREDIT_VIDEO = "CreditVideo";
    private static final String MONUMENTS_OPEN = "MonumentsOpen";
    private static final String MONUMENTS_PLAY = "MonumentsPlay";
    /**
     * The twelve review keys are the prefix ReviewToUnlock followed by a lowercase two-letter
     * language code. isReviewtounlockActive depends on exactly this pattern to rebuild a key from
     * a code.
     */
    private static final String REVIEWTOUNLOCKEN = "ReviewToUnlocken";
    private static final String REVIEWTOUNLOCKES = "ReviewToUnlockes";
    private static final String REVIEWTOUNLOCKFR = "ReviewToUnlockfr";
    private static final String REVIEWTOUNLOCKRU = "ReviewToUnlockru";
    private static final String REVIEWTOUNLOCKPT = "ReviewToUnlockpt";
    private static final String REVIEWTOUNLOCKIT = "ReviewToUnlockit";
    private static final String REVIEWTOUNLOCKDE = "ReviewToUnlockde";
    private static final String REVIEWTOUNLOCKJA = "ReviewToUnlockja";
    private static final String REVIEWTOUNLOCKNL = "ReviewToUnlocknl";
    private static final String REVIEWTOUNLOCKKO = "ReviewToUnlockko";
    private static final String REVIEWTOUNLOCKZH = "ReviewToUnlockzh";
    private static final String REVIEWTOUNLOCKAR = "ReviewToUnlockar";
    /**
     * Stored counts; both getters fall back to 2 when nothing has been set.
     */
    private static final String MONUMENTS_TO_SEE = "MonumentsToSee";
    private static final String MONUMENTS_TO_PLAY = "MonumentsToPlay";


    /**
     * Every setter in this class uses the same two steps: a put on the shared editor, then
     * commit(). commit() writes on the calling thread before it returns, so a getter called
     * straight afterwards sees the new value.
     */
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public void setUploadEnabled(boolean isUploadEnabled) {
        editor.putBoolean(IS_UPLOAD_ENABLED, isUploadEnabled);
        editor.commit();
    }

    public void setUploadAsked(boolean hasUploadAsked) {
        editor.putBoolean(HAS_UPLOAD_ASKED, hasUploadAsked);
        editor.commit();
    }

    public void setLanguageAsked(boolean hasLanguageAsked) {
        editor.putBoolean(HAS_LANGUAGE_ASKED, hasLanguageAsked);
        editor.commit();
    }

    /**
     * Passing null to putString removes the key. getFirebaseId then returns its default again, and
     * the same holds for every string setter here.
     */
    public void setFirebaseId(String id) {
        editor.putString(FIREBASE_STORAGE_ID, id);
        editor.commit();
    }

    public void setSourceReferral (String sourceReferral) {
        editor.putString(SOURCE_REFERRAL, sourceReferral);
        editor.commit();
    }

    /**
     * The login setters each commit on their own, so storing channel, id, name and mail takes four
     * separate writes. A caller that stops part-way leaves the earlier values updated and the
     * later ones unchanged.
     */
    public void setLoginChannel (String loginChannel) {
        editor.putString(LOGIN_CHANNEL, loginChannel);
        editor.commit();
    }

    public void setLoginId (String loginId) {
        editor.putString(LOGIN_ID, loginId);
        editor.commit();
    }

    public void setLoginName (String loginName) {
        editor.putString(LOGIN_NAME, loginName);
        editor.commit();
    }

    public void setLoginMail (String loginMail) {
        editor.putString(LOGIN_MAIL, loginMail);
        editor.commit();
    }

    public void setAppLanguage (String lan) {
        editor.putString(APP_LANGUAGE, lan);
        editor.commit();
    }

    /**
     * The int setters store any value without a range check. getLastTourStep returns 0 and
     * getVisitTime returns 1 when nothing has been stored.
     */
    public void setLastTourStep (int step) {
        editor.putInt(LAST_TOUR_STEP, step);
        editor.commit();
    }

    public void setVisitTime (int time) {
        editor.putInt(VISIT_TIME, time);
        editor.commit();
    }

    public void setMustSeeText (String text){
        editor.putString(MUST_SEE_TEXT, text);
        editor.commit();
    }

    public void setMustSeePicture (int pictureID){
        editor.putInt(MUST_SEE_PICTURE, pictureID);
        editor.commit();
    }

    /**
     * The count is read, incremented and written back. With 3 stored, the call reads 3 and commits
     * 4. With nothing stored, the getter's default of 0 makes the first call commit 1. An
     * increment of Integer.MAX_VALUE wraps to Integer.MIN_VALUE under Java int arithmetic.
     */
    public void addNumberPhotosTaken (){
        int currentPhotos = getNumberPhotosTaken();
        currentPhotos++;
        editor.putInt(NUMBER_PHOTOS_TAKEN, currentPhotos);
        editor.commit();
    }

    /**
     * Writes 0 instead of removing the key. Either way getNumberPhotosTaken returns 0 afterwards.
     */
    public void resetNumberPhotosTaken (){
        editor.putInt(NUMBER_PHOTOS_TAKEN, 0);
        editor.commit();
    }

    /**
     * getCurrentTour returns -1 until an id has been set. A stored id of -1 therefore reads the
     * same as no tour stored.
     */
    public void setCurrentTour (int id){
        editor.putInt(CURRENT_TOUR, id);
        editor.commit();
    }

    /**
     * Writes the NEW_SHAREABLE_IMAGE key, which isNewPhotoAvailable reads back with a default of
     * false.
     */
    public void setNewPhotosAvailable (boolean newPhotos){
        editor.putBoolean(NEW_SHAREABLE_IMAGE, newPhotos);
        editor.commit();
    }

    public void setTutorialCarrouselActivity (boolean doneit){
        editor.putBoolean(TUTORIAL_CARROUSEL_ACTIVITY, doneit);
        editor.commit();
    }

    public void setNewSpySystem (boolean newSpy){
        editor.putBoolean(NEW_SPY_SYSTEM, newSpy);
        editor.commit();
    }

    /**
     * The itinerary finish and first-time flags are separate keys. Setting one leaves the other
     * untouched.
     */
    public void setItineraryFinish (boolean finish){
        editor.putBoolean(ITINERARY_FINISH, finish);
        editor.commit();
    }

    public void setItineraryFirstTime (boolean first){
        editor.putBoolean(ITINERARY_FIRST_TIME, first);
        editor.commit();
    }

    public void setUpdateLanguage (boolean updateLanguage){
        editor.putBoolean(UPDATE_LANGUAGE, updateLanguage);
        editor.commit();
    }

    public void setHashFromSpyFile (String hash){
        editor.putString(SPY_HASH, hash);
        editor.commit();
    }

    /**
     * Each writes its own key. getEnterInNotificationLink and getEnterInNotificationRate read them
     * back with a default of false.
     */
    public void setEnterInNotificationLink (boolean entered){
        editor.putBoolean(JOB_NOTIFICATION_ENTER_LINK, entered);
        editor.commit();
    }

    public void setEnterInNotificationRate (boolean entered){
        editor.putBoolean(JOB_NOTIFICATION_ENTER_RATE, entered);
        editor.commit();
    }

    /**
     * Only records the flag. getGPS returns false if it was never set.
     */
    public void setGPS (boolean on){
        editor.putBoolean(GPS_ON, on);
        editor.commit();
    }

    /**
     * The local-voice and robot-voice flags are independent keys. Nothing here keeps them
     * exclusive, so both can read true at once.
     */
    public void setAudioguideLocalVoice (boolean localVoice){
        editor.putBoolean(AUDIOGUIDE_LOCAL_VOICE, localVoice);
        editor.commit();
    }

    public void setAudioguideRobotVoice (boolean robotVoice){
        editor.putBoolean(AUDIOGUIDE_ROBOT_VOICE, robotVoice);
        editor.commit();
    }


    /**
     * Defaults to true, so a fresh install counts as a first launch until
     * setFirstTimeLaunch(false) has been committed.
     */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    /**
     * Defaults to true while hasUploadAsked defaults to false, so upload reads as enabled before
     * the user has been asked.
     */
    public boolean isUploadEnabled() {
        return pref.getBoolean(IS_UPLOAD_ENABLED, true);
    }

    public boolean hasUploadAsked() {
        return pref.getBoolean(HAS_UPLOAD_ASKED, false);
    }

    public boolean hasLanguageAsked() {
        return pref.getBoolean(HAS_LANGUAGE_ASKED, false);
    }

    /**
     * Like every string getter here, falls back to an empty string rather than null when the key
     * is unset or was removed by a null setter.
     */
    public String getFirebaseId(){
        return pref.getString(FIREBASE_STORAGE_ID, "");
    }

    public String getSourceReferral(){
        return pref.getString(SOURCE_REFERRAL, "");
    }

    public String getLoginChannel(){
        return pref.getString(LOGIN_CHANNEL, "");
    }

    public String getLoginId(){
        return pref.getString(LOGIN_ID, "");
    }

    public String getLoginName(){
        return pref.getString(LOGIN_NAME, "");
    }

    public String getLoginMail(){
        return pref.getString(LOGIN_MAIL, "");
    }

    /**
     * Returns the code exactly as setAppLanguage stored it, with no change of case or format.
     */
    public String getAppLanguage(){
        return pref.getString(APP_LANGUAGE, "");
    }

    /**
     * Defaults to 1 rather than 0, so an unset visit time reads as 1.
     */
    public int getVisitTime(){
        return pref.getInt(VISIT_TIME, 1);
    }

    /**
     * Defaults to 2. setVideoCredit replaces the stored number outright rather than adding to it.
     */
    public int getVideoCredit(){
        return pref.getInt(CREDIT_VIDEO, 2);
    }

    public void setVideoCredit(int credit) {
        editor.putInt(CREDIT_VIDEO, credit);
        editor.commit();
    }

    /**
     * A new empty HashSet is built as the default on each call. The set from getStringSet is
     * handed to the caller without the copy that setMonumentsOpen makes, so the rule noted there
     * applies to callers as well.
     */
    public Set<String> getMonumentsOpen(){
        Set<String> emptySet = new HashSet<>();
        return pref.getStringSet(MONUMENTS_OPEN, emptySet);
    }

    /**
     * Adds one id to the stored set. With nothing stored it starts from an empty set, so the first
     * call stores a set with one element.
     */
    public void setMonumentsOpen(String id) {
        // Copy: the set returned by getStringSet must not be modified in place
        Set<String> set = new HashSet<String>(pref.getStringSet(MONUMENTS_OPEN, new HashSet<String>()));
        // An id already present leaves the set unchanged. With {"3"} stored, adding "5" commits
        // {"3","5"}, and adding "3" again commits {"3"}.
        set.add(id);
        editor.putStringSet(MONUMENTS_OPEN, set);
        editor.commit();
    }

    /**
     * Same fresh default and uncopied return as getMonumentsOpen, for the MONUMENTS_PLAY key.
     */
    public Set<String> getMonumentsPlay(){
        Set<String> emptySet = new HashSet<>();
        return pref.getStringSet(MONUMENTS_PLAY, emptySet);
    }

    /**
     * Writes MONUMENTS_PLAY, the key getMonumentsPlay reads. It uses the same copy-then-add steps
     * as setMonumentsOpen, so duplicate ids are ignored here too.
     */
    public void setMonumentsListen(String id) {
        Set<String> set = new HashSet<String>(pref.getStringSet(MONUMENTS_PLAY, new HashSet<String>()));
        set.add(id);
        editor.putStringSet(MONUMENTS_PLAY, set);
        editor.commit();
    }



    public int getLastTourStep(){
        return pref.getInt(LAST_TOUR_STEP, 0);
    }

    public String getMustSeeText(){
        return pref.getString(MUST_SEE_TEXT, "");
    }

    /**
     * The fallback drawable id is computed on every call, even when a value is stored, because
     * Java evaluates the default argument before getInt runs. The name is the appName string
     * followed by _obra_1, so an appName of x looks up drawable x_obra_1 in this package.
     * getIdentifier returns 0 when no such drawable exists, so 0 comes back when nothing is stored
     * and that drawable is absent.
     */
    public int getMustSeePicture(){
        return pref.getInt(MUST_SEE_PICTURE, _context.getResources().getIdentifier(_context.getString(R.string.appName)+"_obra_"+String.valueOf(1), "drawable", _context.getPackageName()));
    }

    /**
     * addNumberPhotosTaken also reads this value, so the default of 0 is where the counter starts.
     */
    public int getNumberPhotosTaken(){
        return pref.getInt(NUMBER_PHOTOS_TAKEN, 0);
    }

    public int getCurrentTour(){
        return pref.getInt(CURRENT_TOUR, -1);
    }

    public boolean isNewPhotoAvailable(){
        return pref.getBoolean(NEW_SHAREABLE_IMAGE, false);
    }

    public boolean getTutorialCarrouselActivity(){
        return pref.getBoolean(TUTORIAL_CARROUSEL_ACTIVITY, false);
    }

    /**
     * Defaults to true, unlike every boolean getter after it in this class, all of which default
     * to false.
     */
    public boolean getNewSpySystem(){
        return pref.getBoolean(NEW_SPY_SYSTEM, true);
    }

    public boolean getItineraryFinish(){
        return pref.getBoolean(ITINERARY_FINISH, false);
    }

    /**
     * Defaults to false, the opposite of isFirstTimeLaunch. This flag reads true only after
     * setItineraryFirstTime(true) has been committed.
     */
    public boolean getItineraryFirstTime(){
        return pref.getBoolean(ITINERARY_FIRST_TIME, false);
    }

    public boolean getUpdateLanguage(){
        return pref.getBoolean(UPDATE_LANGUAGE, false);
    }

    public String getHashFromSpy(){
        return pref.getString(SPY_HASH, "");
    }

    public boolean getEnterInNotificationLink(){
        return pref.getBoolean(JOB_NOTIFICATION_ENTER_LINK, false);
    }

    public boolean getEnterInNotificationRate(){
        return pref.getBoolean(JOB_NOTIFICATION_ENTER_RATE, false);
    }

    public boolean getGPS(){
        return pref.getBoolean(GPS_ON, false);
    }

    public boolean getAudioguideRobotVoice(){
        return pref.getBoolean(AUDIOGUIDE_ROBOT_VOICE, false);
    }

    public boolean getAudioguideLocalVoice(){
        return pref.getBoolean(AUDIOGUIDE_LOCAL_VOICE, false);
    }

    /**
     * The twelve setters below each write one fixed key from the ReviewToUnlock family. There is
     * no generic setter, so the codes covered are exactly en, es, fr, ru, pt, it, de, ja, nl, ko,
     * zh and ar.
     */
    public void setReviewtounlocken(boolean flag) {
        editor.putBoolean(REVIEWTOUNLOCKEN, flag);
        editor.commit();
    }

    public void setReviewtounlockes(boolean flag) {
        editor.putBoolean(REVIEWTOUNLOCKES, flag);
        editor.commit();
    }

    public void setReviewtounlockfr(boolean flag) {
        editor.putBoolean(REVIEWTOUNLOCKFR, flag);
        editor.commit();
    }

    public void setReviewtounlockru(boolean flag) {
        editor.putBoolean(REVIEWTOUNLOCKRU, flag);
        editor.commit();
    }

    public void setReviewtounlockpt(boolean flag) {
        editor.putBoolean(REVIEWTOUNLOCKPT, flag);
        editor.commit();
    }

    public void setReviewtounlockit(boolean flag) {
        editor.putBoolean(REVIEWTOUNLOCKIT, flag);
        editor.commit();
    }

    public void setReviewtounlockde(boolean flag) {
        editor.putBoolean(REVIEWTOUNLOCKDE, flag);
        editor.commit();
    }

    public void setReviewtounlockja(boolean flag) {
        editor.putBoolean(REVIEWTOUNLOCKJA, flag);
        editor.commit();
    }

    public void setReviewtounlocknl(boolean flag) {
        editor.putBoolean(REVIEWTOUNLOCKNL, flag);
        editor.commit();
    }

    public void setReviewtounlockko(boolean flag) {
        editor.putBoolean(REVIEWTOUNLOCKKO, flag);
        editor.commit();
    }

    public void setReviewtounlockzh(boolean flag) {
        editor.putBoolean(REVIEWTOUNLOCKZH, flag);
        editor.commit();
    }

    public void setReviewtounlockar(boolean flag) {
        editor.putBoolean(REVIEWTOUNLOCKAR, flag);
        editor.commit();
    }

 /**
  * Rebuilds the key by appending lang to ReviewToUnlock, so lang must be the exact lowercase code.
  * For example, es gives ReviewToUnlockes, which setReviewtounlockes writes. A code outside the
  * twelve, or the right code in another case such as ES, forms a key no setter writes, so the
  * result is the default false. A null lang becomes the key ReviewToUnlocknull through string
  * concatenation, which also reads false.
  */
 public boolean isReviewtounlockActive(String lang) {
     return pref.getBoolean("ReviewToUnlock"+lang, false);

    }


    /**
     * Stores the count as given, with no lower bound. getMonumentsToSee returns 2 until this is
     * called.
     */
    public void setMonumentsToSee(int nMonuments) {
        editor.putInt(MONUMENTS_TO_SEE, nMonuments);
        editor.commit();
    }

    public int getMonumentsToSee() {
        return pref.getInt(MONUMENTS_TO_SEE, 2);
    }

    /**
     * Same as setMonumentsToSee but for MONUMENTS_TO_PLAY, whose getter also defaults to 2.
     */
    public void setMonumentsToPlay(int nMonuments) {
        editor.putInt(MONUMENTS_TO_PLAY, nMonuments);
        editor.commit();
    }

    public int getMonumentsToPlay() {
        return pref.getInt(MONUMENTS_TO_PLAY, 2);
    }


    /**
     * Purchase keys live in the file named by PREF_BILLING_NAME, so they are only ever read
     * through prefBill and written through editorBill, never through pref. FIVETEENTH_ITINERARY
     * holds the key fifteenthItinerary; the stored string, not the constant's name, is what
     * getters and setters match on.
     */
    private static final String PREF_BILLING_NAME = "selnera_billing",
            ALL_ITINERARY = "allItinerary",
            FIRST_ITINERARY = "firstItinerary",
            SECOND_ITINERARY = "secondItinerary",
            THIRD_ITINERARY = "thirdItinerary",
            FOURTH_ITINERARY = "fourthItinerary",
            FIFTH_ITINERARY = "fifthItinerary",
            SIXTH_ITINERARY = "sixthItinerary",
            SEVENTH_ITINERARY = "seventhItinerary",
            EIGHTH_ITINERARY = "eighthItinerary",
            NINETH_ITINERARY = "ninethItinerary",
            TENTH_ITINERARY = "tenthItinerary",
            ELEVENTH_ITINERARY = "eleventhItinerary",
            TWELFTH_ITINERARY = "twelfthItinerary",
            THIRTEENTH_ITINERARY = "thirteenthItinerary",
            FOURTEENTH_ITINERARY = "fourteenthItinerary",
            FIVETEENTH_ITINERARY = "fifteenthItinerary",
            SIXTEENTH_ITINERARY = "sixteenthItinerary",
            AUDIO_GUIDE_ITINERARY1 = "audioGuideItinerary1",
            AUDIO_GUIDE_ITINERARY2 = "audioGuideItinerary2",
            AUDIO_GUIDE_ITINERARY3 = "audioGuideItinerary3",
            AUDIO_GUIDE_ITINERARY4 = "audioGuideItinerary4",
            AUDIO_GUIDE_ITINERARY5 = "audioGuideItinerary5",
            AUDIO_GUIDE_ITINERARY6 = "audioGuideItinerary6",
            AUDIO_GUIDE_ITINERARY7 = "audioGuideItinerary7",
            AUDIO_GUIDE_ITINERARY8 = "audioGuideItinerary8",
            AUDIO_GUIDE_ITINERARY9 = "audioGuideItinerary9",
            AUDIO_GUIDE_ITINERARY10 = "audioGuideItinerary10",
            AUDIO_GUIDE_ITINERARY11 = "audioGuideItinerary11",
            AUDIO_GUIDE_ITINERARY12 = "audioGuideItinerary12",
            AUDIO_GUIDE_ITINERARY13 = "audioGuideItinerary13",
            AUDIO_GUIDE_ITINERARY14 = "audioGuideItinerary14",
            AUDIO_GUIDE_ITINERARY15 = "audioGuideItinerary15",
            AUDIO_GUIDE_ITINERARY16 = "audioGuideItinerary16",
            AUDIO_GUIDE1 = "audioGuide1",
            AUDIO_GUIDE2 = "audioGuide2",
            AUDIO_GUIDE3 = "audioGuide3",
            AUDIO_GUIDE4 = "audioGuide4",
            AUDIO_GUIDE5 = "audioGuide5",
            AUDIO_GUIDE6 = "audioGuide6",
            AUDIO_GUIDE7 = "audioGuide7",
            AUDIO_GUIDE8 = "audioGuide8",
            AUDIO_GUIDE9 = "audioGuide9",
            AUDIO_GUIDE10 = "audioGuide10",
            AUDIO_GUIDE11 = "audioGuide11",
            AUDIO_GUIDE12 = "audioGuide12",
            AUDIO_GUIDE13 = "audioGuide13",
            AUDIO_GUIDE14 = "audioGuide14",
            AUDIO_GUIDE15 = "audioGuide15",
            AUDIO_GUIDE16 = "audioGuide16",
            AUDIO_GUIDE = "audioGuide",
            PROMO_UNLOCKED = "PromoUnlocked";

    /**
     * Opened in the constructor next to pref. Like editor, editorBill is created once and reused
     * by every purchase setter.
     */
    SharedPreferences prefBill;
    SharedPreferences.Editor editorBill;

    /**
     * This constructor is the only place both files and both editors are set up, so every other
     * method depends on it having run. context must be non-null because getSharedPreferences is
     * called on it at once. The context is then held in _context for as long as this object lives.
     */
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        prefBill = _context.getSharedPreferences(PREF_BILLING_NAME, PRIVATE_MODE);
        editorBill = prefBill.edit();

    }

    /**
     * Writes the general AUDIO_GUIDE flag. That flag is separate from the sixteen numbered
     * audioGuide keys and the sixteen audioGuideItinerary keys, and setting it changes none of
     * them.
     */
    public void setAudioGuidePurchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE, purchase);
        editorBill.commit();
    }

    /**
     * Each numbered purchase setter writes only its own key; these sixteen write
     * audioGuideItinerary1 through audioGuideItinerary16.
     */
    public void setAudioGuideItinerary1Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY1, purchase);
        editorBill.commit();
    }
    public void setAudioGuideItinerary2Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY2, purchase);
        editorBill.commit();
    }
    public void setAudioGuideItinerary3Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY3, purchase);
        editorBill.commit();
    }
    public void setAudioGuideItinerary4Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY4, purchase);
        editorBill.commit();
    }
    public void setAudioGuideItinerary5Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY5, purchase);
        editorBill.commit();
    }
    public void setAudioGuideItinerary6Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY6, purchase);
        editorBill.commit();
    }

    public void setAudioGuideItinerary7Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY7, purchase);
        editorBill.commit();
    }

    public void setAudioGuideItinerary8Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY8, purchase);
        editorBill.commit();
    }

    public void setAudioGuideItinerary9Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY9, purchase);
        editorBill.commit();
    }

    public void setAudioGuideItinerary10Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY10, purchase);
        editorBill.commit();
    }

    public void setAudioGuideItinerary11Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY11, purchase);
        editorBill.commit();
    }

    public void setAudioGuideItinerary12Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY12, purchase);
        editorBill.commit();
    }

    public void setAudioGuideItinerary13Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY13, purchase);
        editorBill.commit();
    }

    public void setAudioGuideItinerary14Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY14, purchase);
        editorBill.commit();
    }

    public void setAudioGuideItinerary15Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY15, purchase);
        editorBill.commit();
    }

    public void setAudioGuideItinerary16Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE_ITINERARY16, purchase);
        editorBill.commit();
    }

    /**
     * These sixteen write audioGuide1 through audioGuide16. That family is separate from the
     * audioGuideItinerary keys above, even where the numbers match.
     */
    public void setAudioGuide1Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE1, purchase);
        editorBill.commit();
    }

    public void setAudioGuide2Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE2, purchase);
        editorBill.commit();
    }

    public void setAudioGuide3Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE3, purchase);
        editorBill.commit();
    }

    public void setAudioGuide4Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE4, purchase);
        editorBill.commit();
    }

    public void setAudioGuide5Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE5, purchase);
        editorBill.commit();
    }

    public void setAudioGuide6Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE6, purchase);
        editorBill.commit();
    }

    public void setAudioGuide7Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE7, purchase);
        editorBill.commit();
    }

    public void setAudioGuide8Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE8, purchase);
        editorBill.commit();
    }

    public void setAudioGuide9Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE9, purchase);
        editorBill.commit();
    }

    public void setAudioGuide10Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE10, purchase);
        editorBill.commit();
    }

    public void setAudioGuide11Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE11, purchase);
        editorBill.commit();
    }

    public void setAudioGuide12Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE12, purchase);
        editorBill.commit();
    }

    public void setAudioGuide13Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE13, purchase);
        editorBill.commit();
    }

    public void setAudioGuide14Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE14, purchase);
        editorBill.commit();
    }

    public void setAudioGuide15Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE15, purchase);
        editorBill.commit();
    }

    public void setAudioGuide16Purchase(boolean purchase){
        editorBill.putBoolean(AUDIO_GUIDE16, purchase);
        editorBill.commit();
    }

    /**
     * Records the all-itineraries flag on its own. It does not set any of the sixteen
     * per-itinerary keys below.
     */
    public void setAllPurchase(boolean purchase){
        editorBill.putBoolean(ALL_ITINERARY, purchase);
        editorBill.commit();
    }

    /**
     * Ordinal itinerary setters: each writes one key, from firstItinerary through
     * sixteenthItinerary.
     */
    public void setFirstItineraryPurchase(boolean purchase){
        editorBill.putBoolean(FIRST_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setSecondItineraryPurchase(boolean purchase){
        editorBill.putBoolean(SECOND_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setThirdItineraryPurchase(boolean purchase){
        editorBill.putBoolean(THIRD_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setFourthItineraryPurchase(boolean purchase){
        editorBill.putBoolean(FOURTH_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setFifthItineraryPurchase(boolean purchase){
        editorBill.putBoolean(FIFTH_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setSixthItineraryPurchase(boolean purchase){
        editorBill.putBoolean(SIXTH_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setSeventhItineraryPurchase(boolean purchase){
        editorBill.putBoolean(SEVENTH_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setEighthItineraryPurchase(boolean purchase){
        editorBill.putBoolean(EIGHTH_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setNinethItineraryPurchase(boolean purchase){
        editorBill.putBoolean(NINETH_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setTenthItineraryPurchase(boolean purchase){
        editorBill.putBoolean(TENTH_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setEleventhItineraryPurchase(boolean purchase){
        editorBill.putBoolean(ELEVENTH_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setTwelfthItineraryPurchase(boolean purchase){
        editorBill.putBoolean(TWELFTH_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setThirteenthItineraryPurchase(boolean purchase){
        editorBill.putBoolean(THIRTEENTH_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setFourteenthItineraryPurchase(boolean purchase){
        editorBill.putBoolean(FOURTEENTH_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setFiveteenthItineraryPurchase(boolean purchase){
        editorBill.putBoolean(FIVETEENTH_ITINERARY, purchase);
        editorBill.commit();
    }

    public void setSixteenthItineraryPurchase(boolean purchase){
        editorBill.putBoolean(SIXTEENTH_ITINERARY, purchase);
        editorBill.commit();
    }

    /**
     * Stored in the billing file rather than the general one, and read back by isPromoUnlocked
     * from prefBill.
     */
    public void setPromoUnlocked(boolean unlocked){
        editorBill.putBoolean(PROMO_UNLOCKED, unlocked);
        editorBill.commit();
    }


    /**
     * Every billing getter defaults to false, so a fresh install reports nothing purchased. Each
     * one reads only its own key. For example, getFirstItineraryPurchase still returns false after
     * setAllPurchase(true) alone, so a caller that honours the all-itineraries flag has to check
     * it separately.
     */
    public boolean getAllPurchase(){
        return prefBill.getBoolean(ALL_ITINERARY, false);
    }

    public boolean getFirstItineraryPurchase(){
        return prefBill.getBoolean(FIRST_ITINERARY, false);
    }

    public boolean getSecondItineraryPurchase(){
        return prefBill.getBoolean(SECOND_ITINERARY, false);
    }

    public boolean getThirdItineraryPurchase(){
        return prefBill.getBoolean(THIRD_ITINERARY, false);
    }

    public boolean getFourthItineraryPurchase(){
        return prefBill.getBoolean(FOURTH_ITINERARY, false);
    }

    public boolean getFifthItineraryPurchase(){
        return prefBill.getBoolean(FIFTH_ITINERARY, false);
    }

    public boolean getSixthItineraryPurchase(){
        return prefBill.getBoolean(SIXTH_ITINERARY, false);
    }

    public boolean getSeventhItineraryPurchase(){
        return prefBill.getBoolean(SEVENTH_ITINERARY, false);
    }

    /**
     * Reads eighthItinerary, the key setEighthItineraryPurchase writes.
     */
    public boolean getEIghthItineraryPurchase(){
        return prefBill.getBoolean(EIGHTH_ITINERARY, false);
    }

    public boolean getNinethItineraryPurchase(){
        return prefBill.getBoolean(NINETH_ITINERARY, false);
    }

    public boolean getTenthItineraryPurchase(){
        return prefBill.getBoolean(TENTH_ITINERARY, false);
    }

    public boolean getEleventhItineraryPurchase(){
        return prefBill.getBoolean(ELEVENTH_ITINERARY, false);
    }

    public boolean getTwelfthItineraryPurchase(){
        return prefBill.getBoolean(TWELFTH_ITINERARY, false);
    }

    public boolean getThirteenthItineraryPurchase(){
        return prefBill.getBoolean(THIRTEENTH_ITINERARY, false);
    }

    public boolean getFourteenthItineraryPurchase(){
        return prefBill.getBoolean(FOURTEENTH_ITINERARY, false);
    }

    /**
     * Reads fifteenthItinerary, the value held by FIVETEENTH_ITINERARY, matching
     * setFiveteenthItineraryPurchase.
     */
    public boolean getFiveteenthItineraryPurchase(){
        return prefBill.getBoolean(FIVETEENTH_ITINERARY, false);
    }

    public boolean getSixteenthItineraryPurchase(){
        return prefBill.getBoolean(SIXTEENTH_ITINERARY, false);
    }

    /**
     * Getters for audioGuide1 through audioGuide16, each matching the setter with the same number.
     */
    public boolean getAudioGuide1Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE1, false);
    }

    public boolean getAudioGuide2Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE2, false);
    }

    public boolean getAudioGuide3Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE3, false);
    }

    public boolean getAudioGuide4Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE4, false);
    }

    public boolean getAudioGuide5Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE5, false);
    }

    public boolean getAudioGuide6Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE6, false);
    }

    public boolean getAudioGuide7Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE7, false);
    }

    public boolean getAudioGuide8Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE8, false);
    }

    public boolean getAudioGuide9Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE9, false);
    }

    public boolean getAudioGuide10Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE10, false);
    }

    public boolean getAudioGuide11Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE11, false);
    }

    public boolean getAudioGuide12Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE12, false);
    }

    public boolean getAudioGuide13Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE13, false);
    }

    public boolean getAudioGuide14Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE14, false);
    }

    public boolean getAudioGuide15Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE15, false);
    }

    public boolean getAudioGuide16Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE16, false);
    }

    /**
     * Getters for audioGuideItinerary1 through audioGuideItinerary16. A true from
     * getAudioGuide1Purchase says nothing about these keys, and the reverse holds too.
     */
    public boolean getAudioGuideItinerary1Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY1, false);
    }

    public boolean getAudioGuideItinerary2Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY2, false);
    }
    public boolean getAudioGuideItinerary3Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY3, false);
    }
    public boolean getAudioGuideItinerary4Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY4, false);
    }
    public boolean getAudioGuideItinerary5Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY5, false);
    }
    public boolean getAudioGuideItinerary6Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY6, false);
    }
    public boolean getAudioGuideItinerary7Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY7, false);
    }
    public boolean getAudioGuideItinerary8Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY8, false);
    }
    public boolean getAudioGuideItinerary9Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY9, false);
    }
    public boolean getAudioGuideItinerary10Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY10, false);
    }
    public boolean getAudioGuideItinerary11Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY11, false);
    }
    public boolean getAudioGuideItinerary12Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY12, false);
    }
    public boolean getAudioGuideItinerary13Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY13, false);
    }
    public boolean getAudioGuideItinerary14Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY14, false);
    }
    public boolean getAudioGuideItinerary15Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY15, false);
    }
    public boolean getAudioGuideItinerary16Purchase(){
        return prefBill.getBoolean(AUDIO_GUIDE_ITINERARY16, false);
    }

    /**
     * Reads only the general AUDIO_GUIDE key; none of the numbered audio-guide purchases are
     * consulted.
     */
    public boolean getAudioGuidePurchase(){
        return prefBill.getBoolean(AUDIO_GUIDE, false);
    }

    /**
     * Returns false until setPromoUnlocked(true) has been committed to the billing file.
     */
    public boolean isPromoUnlocked() {
        return prefBill.getBoolean(PROMO_UNLOCKED, false);
    }

}
