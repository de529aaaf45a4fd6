/*
 * Drives a screen that adds a new wearer or edits an existing one. It checks the form input,
 * builds a Wearer, queues request packets through SocketManager and reacts to the results, which
 * come back as broadcasts. The constructor registers one receiver for five actions, so onDestroy
 * must run to unregister it, and every result reaches the UI through IHandAddChildView callbacks.
 * restoreState picks add or edit mode from the bundle and fills the form; later calls such as
 * saveWearer, chooseRelation and handleCropResult read the fields that restoreState and
 * fillViewData set (wearers, wearerIndex, imei, relationData, avatarPath). A save can chain
 * several steps: an optional relation-picture upload through uploadHandler, then the add or update
 * packet, then on success an optional socket avatar upload, and finally a toast and a return to
 * the previous screen.
 */
package com.teldalia.kt.loc.presenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.FamilyNumber;
import com.teldalia.kt.loc.data.RelationData;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.IHandAddChildView;
import com.teldalia.kt.loc.longsocket.LongSocketCmd;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.loc.widget.NewRelationDialog;
import com.teldalia.kt.res.utils.BitmapUtils;
import com.teldalia.kt.res.utils.UploadUtil;
import com.teldalia.kt.utils.FileUtils;
import com.teldalia.kt.utils.FunUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.RegExp;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * HandAddChildPresenter
 * Manages the wearer add/edit logic (business logic + network).
 * UI updates go through the IHandAddChildView interface.
 */
public class HandAddChildPresenter {

    // --- Callback interface ---
    private IHandAddChildView view;

    /**
     * Used for resources, system services and receiver registration. onDestroy sets it to null, so
     * no method that reads it may run after onDestroy.
     */
    private Context context;

    // --- Selected relation indexes (different defaults for ODM vs normal) ---
    private int relationIndex = 8;

    // --- Static constants ---
    private static final int SELECT_RELATION_VERSIONS4 = 114;
    private static final int SELECT_RELATION_VERSIONS5 = 115;
    private static final int SELECT_RELATION_VERSIONS6 = 116;

    /**
     * Number of digits decimalFilter allows after the decimal point; it enters the filter's diff
     * arithmetic as the subtracted term.
     */
    private static final int DECIMAL_DIGITS = 1;

    // --- Core data ---
    private boolean isEdit;
    /**
     * Relation labels loaded by initRelationArray. relationIndex indexes this array, and the same
     * index picks the icon from RelationData.imageId1 or imageId.
     */
    private String[] relationNames;
    /**
     * Wearer list taken from the SDK tracker data. restoreState sets it in edit mode and
     * isNameAvailable reassigns it on every call, so in add mode it can be null until a name check
     * runs.
     */
    private List<Wearer> wearers;
    /**
     * Wearer being edited or built for adding. saveWearer assigns it before any packet or upload
     * starts; the receiver, onAvatarUploaded and addWearerWithCode read it afterwards.
     */
    private Wearer wearer;
    /**
     * Presenter-local relation state: the chosen name id, photo id and installed photo array,
     * which saveWearer copies into the Wearer.
     */
    private RelationData relationData;

    // --- Form fields ---
    private int sex;
    /**
     * Index of the edited wearer in the list. It stays -1 in add mode, and isNameAvailable uses
     * that value to tell the two modes apart.
     */
    private int wearerIndex = -1;
    /**
     * Copied from the edited wearer in restoreState and passed unchanged into every Wearer built
     * here; it stays 0 in add mode.
     */
    private int markPicId = 0;
    private String birthday;
    /**
     * Local file of the cropped head image set by handleCropResult. When it is non-empty, a
     * successful add or update is followed by a socket avatar upload instead of finishing at once.
     */
    private String avatarPath = "";
    /**
     * Relation picture file chosen through setRelationPhoto. When it is non-empty, saveWearer
     * uploads it first and the wearer packet is sent only from onAvatarUploaded.
     */
    private String uploadPicPath = "";
    /**
     * Snapshot of the edited wearer's user mobile, compared in saveWearer. It is cleared to an
     * empty string when mobile, relation name, relation picture and upload path are all unchanged,
     * and that empty value is what goes into the update.
     */
    private String userMobile = "";
    private String relationName = "";
    /**
     * Tracker IMEI used for relation queries and the dynamic code request. fillViewData sets it in
     * edit mode; chooseRelation and checkImeiAndShowDialog set it from user input.
     */
    private String imei;
    /**
     * Edited wearer's relationship picture id, compared with relationData.getPhotoId() in
     * saveWearer to detect a changed picture.
     */
    private int relationPic;

    // --- Gender toggle ---
    private boolean isMale = true;

    // --- Verification code ---
    private String verifyCode;
    /**
     * Only createCodeTimer creates it, and that call must come before a verification-code success
     * broadcast arrives, because the receiver starts the timer without a null check.
     */
    private CodeCountDownTimer codeTimer;

    // --- Photo ---
    private File cameraFile;
    /**
     * Crop output file. restoreState and cropImage both point it at the same temp file, and
     * handleCropResult reads the image back from it.
     */
    private File cropFile;

    // --- State flags ---
    private boolean stateFlag = false;

    // --- Relation query state ---
    private boolean relationQueried = false;
    /**
     * Stays true until the first relation query answer with status "0". It limits the
     * missing-product toast to one showing, and once false it stops chooseRelation from sending
     * more queries.
     */
    private boolean shouldQueryRelation = true;

    // ========== BroadcastReceiver ==========
    BroadcastReceiver wearerReceiver = new BroadcastReceiver() {
        // Last IMEI reported with a verification-code success; it lives only inside the receiver
        // and is only pushed to the view.
        private String trackerImei;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception during handling, such as a null action or an empty wearer list, is
            // caught at the end and the broadcast is dropped with no feedback to the user.
            try {
                String action = intent.getAction();
                // The action strings compared here are the same literals as the ACTION_ constants
                // registered in registerReceivers.
                if (action.equals("com.teldalia.kt.weareradd")) {
                    // ---- Wearer add result ----
                    if ("0".equals(intent.getStringExtra("status"))) {
                        LoveSdk.getLoveSdk().alertEnabledFlag = true;

                        // The newest entry of getWearers() is taken as the wearer just added. Its
                        // id and name are kept and every other field is overwritten from the
                        // locally built wearer, so the form values replace whatever the SDK list
                        // held.
                        if (LoveSdk.getLoveSdk().getWearers() != null && wearer != null) {
                            Wearer addedWearer = LoveSdk.getLoveSdk().getWearers()
                                    .get(LoveSdk.getLoveSdk().getWearers().size() - 1);
                            addedWearer.setWearer(addedWearer.getWearerId(),
                                    addedWearer.getWearerName(),
                                    wearer.gender,
                                    wearer.height,
                                    wearer.weight,
                                    wearer.dob,
                                    wearer.mobile,
                                    wearer.userMobile,
                                    wearer.imei,
                                    wearer.markPicID,
                                    wearer.relationship,
                                    wearer.relationshipPic,
                                    wearer.relationshipName);

                            // The merged wearer goes back to the view only when
                            // Utils.currentProducts is the "C001" value.
                            if (Utils.currentProducts == "C001") {
                                view.notifyUploadWearInfoToServer(addedWearer);
                            }
                        }

                        if (LoveSdk.getLoveSdk().getWearers() != null
                                && LoveSdk.getLoveSdk().getWearers().size() > 0) {
                            // A CMD_CXWZ command is queued for the newest wearer's IMEI. The
                            // payload frames the IMEI as kt*cxwz*<imei>*, for example
                            // kt*cxwz*123456789012345*.
                            String newImei = LoveSdk.getLoveSdk().getWearers()
                                    .get(LoveSdk.getLoveSdk().getWearers().size() - 1).imei;
                            SocketManager.addCMDSendPkg(LongSocketCmd.CMD_CXWZ, newImei,
                                    "kt*cxwz*" + newImei + "*");
                        }

                        // With a cropped head pending, the flow continues in the avatar-upload
                        // branch below. The wearer id comes from trackerData.mWearers, and its
                        // last entry is taken as the new wearer.
                        if (avatarPath != null && avatarPath.length() > 0) {
                            uploadAvatar(LoveSdk.getLoveSdk().trackerData.mWearers
                                    .get(LoveSdk.getLoveSdk().trackerData
                                            .mWearers.size() - 1).getWearerId());
                        } else {
                            // No avatar to send, so the add is complete: close the dialog, show
                            // the success toast and leave the screen.
                            view.notifyDismissDialog();
                            view.notifyToast(context.getString(R.string.add_childsuccess));
                            if (Utils.IS_SDK) {
                            }
                            view.notifyToBack();
                        }
                    } else {
                        // On a non-zero status the dialog is closed, and the server message is
                        // shown unless it is empty or the literal text "null".
                        view.notifyDismissDialog();
                        String errMsg = intent.getStringExtra("msg");
                        if (!TextUtils.isEmpty(errMsg) && !errMsg.equals("null")) {
                            view.notifyToast(errMsg);
                        }
                    }

                } else if (action.equals("com.teldalia.kt.wearerupdate")) {
                    // ---- Wearer update result ----
                    if ("0".equals(intent.getStringExtra("status"))) {
                        // loggedOutFlag is raised on every successful update, whether or not an
                        // avatar follows.
                        LoveSdk.getLoveSdk().loggedOutFlag = true;
                        // When a head image was cropped, the edit completes only after that image
                        // is uploaded; otherwise finishWithSuccess shows the update toast.
                        if (avatarPath != null && avatarPath.length() > 0 && wearer != null) {
                            uploadAvatar(wearer.getWearerId());
                        } else {
                            view.notifyDismissDialog();
                            // finishWithSuccess picks the update text here because isEdit is true
                            // on this path.
                            finishWithSuccess();
                        }
                    } else {
                        view.notifyDismissDialog();
                        String errMsg = intent.getStringExtra("msg");
                        if (!TextUtils.isEmpty(errMsg) && !errMsg.equals("null")) {
                            view.notifyToast(errMsg);
                        }
                    }

                } else if (action.equals("com.teldalia.kt.gettrackervc")) {
                    // ---- Verification code result ----
                    String status = intent.getStringExtra("status");
                    if ("0".equals(status)) {
                        // Starts the 60-second resend countdown; the view gets each tick through
                        // CodeCountDownTimer.
                        codeTimer.start();
                        trackerImei = intent.getStringExtra("imei");
                        // A returned IMEI replaces the watch number shown in the form.
                        if (trackerImei != null && trackerImei != "") {
                            view.updateEditWatchNum(trackerImei);
                        }
                        view.notifyToast(context.getString(R.string.getcode_success));
                    } else {
                        // Utils.isNotOnLine decides whether the failure status means the watch is
                        // offline. That case gets a fixed message instead of the server's text.
                        if (Utils.isNotOnLine(status)) {
                            view.notifyToast(context.getString(R.string.wears_online));
                        } else {
                            String errMsg = intent.getStringExtra("msg");
                            if (!TextUtils.isEmpty(errMsg) && !errMsg.equals("null")) {
                                view.notifyToast(errMsg);
                            }
                        }
                    }
                    // This runs on success and failure, so the waiting dialog closes in every
                    // outcome of this action.
                    view.notifyDismissDialog();

                } else if (action.equals("com.teldalia.kt.weareravatarupload")) {
                    // ---- Avatar upload result ----
                    if ("0".equals(intent.getStringExtra("status"))) {
                        // In add mode the new wearer is taken as the last list entry; in edit mode
                        // wearerIndex already points at it.
                        if (!isEdit) {
                            wearerIndex = LoveSdk.getLoveSdk().trackerData.mWearers.size() - 1;
                        }
                        Wearer uploadedWearer = LoveSdk.getLoveSdk().trackerData.mWearers.get(wearerIndex);
                        if (uploadedWearer != null) {
                            // Caches the decoded head in mHeadImgMap and copies the file to
                            // HEAD_PATH/<wearerId>.jpg before finishing.
                            saveAvatar(uploadedWearer.getWearerId());
                        }
                        view.notifyDismissDialog();
                        finishWithSuccess();
                    } else {
                        view.notifyDismissDialog();
                        String errMsg = intent.getStringExtra("msg");
                        if (!TextUtils.isEmpty(errMsg) && !errMsg.equals("null")) {
                            view.notifyToast(errMsg);
                        }
                    }

                } else if (action.equals("com.teldalia.kt.trackerrelationquery")) {
                    // ---- Tracker relation query result ----
                    if ("0".equals(intent.getStringExtra("status"))) {
                        // Marks that a query answered, so the next chooseRelation call opens the
                        // relation picker instead of querying again. Every failure path below
                        // resets the flag.
                        relationQueried = true;
                        // A productId on the SDK's relation data is the condition for showing
                        // relation defaults; without it the IMEI hint path runs.
                        if (LoveSdk.getLoveSdk().relationData != null
                                && LoveSdk.getLoveSdk().relationData.productId != null) {
                            if (!isEdit) {
                                // The SDK's relation IMEI takes precedence over the typed one when
                                // choosing the relation style.
                                String queryImei = LoveSdk.getLoveSdk().relationData != null
                                        ? LoveSdk.getLoveSdk().relationData.imei : imei;
                                // Capability checks run in the order CTTS, third-party relation,
                                // generation 4, then default. The first match picks which name and
                                // photo accessors of the local relationData feed the view.
                                if (FunUtils.isTrackerSupportCTTS(queryImei)) {
                                    view.updateRelationInfo(
                                            relationData.getNameByNameId2(),
                                            relationData.getPhotoByPhotoId4());
                                } else if (FunUtils.isSupport3rdRelation(queryImei)) {
                                    view.updateRelationInfo(
                                            relationData.getNameByNameId2(),
                                            relationData.getPhotoByPhotoId3());
                                } else if (FunUtils.getGeneration(queryImei) == 4) {
                                    view.updateRelationInfo(
                                            relationData.getNameByNameId2(),
                                            relationData.getPhotoByPhotoId2());
                                } else {
                                    view.updateRelationInfo(
                                            relationData.getNameByNameId(),
                                            relationData.getPhotoByPhotoId());
                                }
                            }
                            // After any answer that carries a product, later missing-product
                            // toasts and chooseRelation queries are suppressed.
                            shouldQueryRelation = false;
                        } else {
                            relationQueried = false;
                            // Without a product id the IMEI hint appears only the first time;
                            // after that shouldQueryRelation stays false.
                            if (shouldQueryRelation) {
                                view.notifyToast(
                                        context.getString(R.string.addobject_imei_hint));
                            }
                            shouldQueryRelation = false;
                        }
                    } else {
                        String errMsg = intent.getStringExtra("msg");
                        if (!TextUtils.isEmpty(errMsg) && !errMsg.equals("null")) {
                            view.notifyToast(errMsg);
                        }
                        // A failed query leaves relationQueried false but does not touch
                        // shouldQueryRelation, so chooseRelation can still query again.
                        relationQueried = false;
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    };

    // ========== Decimal input filter (1 decimal place) ==========
    InputFilter decimalFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Deletions arrive as an empty source, and returning null accepts the change
            // unchanged.
            if ("".equals(source.toString())) {
                return null;
            }
            String dValue = dest.toString();
            // Splits the existing text on the dot. A trailing dot such as "12." yields one part,
            // because split drops trailing empty strings, so the first decimal digit is still
            // accepted.
            String[] splitArray = dValue.split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                // diff is how many inserted characters must be cut. Example: dest "12.3" and typed
                // "4" give a dotValue of length 1, so diff = 1 + 1 - 1 = 1 and end - diff = 0;
                // subSequence(0, 0) returns an empty string and the key is refused.
                int diff = dotValue.length() + 1 - DECIMAL_DIGITS;
                // The end - diff >= 0 test keeps the subSequence end from going negative; when it
                // fails, null accepts the whole input. The check reads the whole dest text, not
                // the position dstart.
                if (diff > 0 && end - diff >= 0) {
                    return source.subSequence(start, end - diff);
                }
            }
            return null;
        }
    };

    // ========== Avatar upload Handler ==========
    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {
        // Receives the result of UploadUtil.uploadPic, which is handed this handler. It uses the
        // no-argument Handler constructor, so it runs on the looper of the thread that built the
        // presenter.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {  // upload succeeded
                // what 0 carries the uploaded file name as a String in obj.
                String fn = (String) msg.obj;
                onAvatarUploaded(fn);
            } else if (msg.what == 1) {  // upload failed
                // A failed upload still continues the save, with an empty avatarFn.
                onAvatarUploaded("");
            }
            super.handleMessage(msg);
        }
    };

    // ========== Constructor ==========
    public HandAddChildPresenter(Context context, IHandAddChildView view) {
        // Default relation index depends on product variant
        if (Utils.isODM) {
            // ODM builds start on relation index 11, others on 8; initRelationArray uses this
            // index for both the label array and the image array.
            relationIndex = 11;
        } else {
            relationIndex = 8;
        }
        // context and view are set before registerReceivers, since registration needs the context
        // and incoming broadcasts use the view.
        this.context = context;
        this.view = view;
        this.relationData = new RelationData(context);
        // Registered here and unregistered only in onDestroy, so each presenter instance needs
        // exactly one onDestroy call.
        registerReceivers();
    }

    // ========== Public API ==========

    /**
     * Initialize the relation name display based on current relationIndex.
     */
    public void initRelationArray() {
        // relationIndex must be a valid index into both the string array and the matching image
        // array of the chosen variant.
        if (Utils.isODM) {
            relationNames = context.getResources().getStringArray(R.array.relations_public);
            view.updateRelationArray(relationNames[relationIndex], RelationData.imageId1[relationIndex]);
        } else {
            relationNames = context.getResources().getStringArray(R.array.relations_array);
            view.updateRelationArray(relationNames[relationIndex], RelationData.imageId[relationIndex]);
        }
    }

    /**
     * Restore instance state from bundle.
     * Extracts wearer index and edit mode, then populates form fields.
     */
    public void restoreState(Bundle bundle) {
        // Fixed temp files: cameraFile is the source for onTakePhotoResult and cropFile is the
        // crop output. Each call to restoreState points the fields at the same paths.
        cameraFile = new File(Utils.IMAGE_TEMP, "IMG.jpg");
        cropFile = new File(Utils.IMAGE_TEMP, "yu.jpg");

        if (bundle != null) {
            // The bundle keys "index" and "isEdit" select the wearer and the mode. Missing keys
            // leave wearerIndex at -1 and isEdit false, which is add mode.
            if (bundle.containsKey(INTENT_KEY_INDEX)) {
                wearerIndex = bundle.getInt(INTENT_KEY_INDEX);
            }
            if (bundle.containsKey("isEdit")) {
                isEdit = bundle.getBoolean("isEdit");
            }
        }

        if (isEdit) {
            // ---- Edit mode ----
            view.updateTitle(context.getString(R.string.objectmsg_edit_title));
            // In edit mode wearerIndex must be a valid index; an out-of-range value throws here.
            // markPicId and relationIndex are read before fillViewData, and the userMobile,
            // relationName and relationPic snapshots for saveWearer's unchanged check are taken
            // after it.
            if (LoveSdk.getLoveSdk().trackerData != null) {
                wearers = LoveSdk.getLoveSdk().trackerData.mWearers;
                if (wearers != null && wearers.size() > 0) {
                    markPicId = wearers.get(wearerIndex).markPicID;
                    relationIndex = wearers.get(wearerIndex).relationship;
                    fillViewData();
                    userMobile = wearers.get(wearerIndex).userMobile == null
                            ? "" : wearers.get(wearerIndex).userMobile;
                    relationName = wearers.get(wearerIndex).relationshipName == null
                            ? "" : wearers.get(wearerIndex).relationshipName;
                    relationPic = wearers.get(wearerIndex).relationshipPic;
                    // wearer is assigned last; fillViewData reads the list entry directly, not
                    // this field.
                    wearer = wearers.get(wearerIndex);
                }
            }
            view.notifyIsEdit(true);
        } else {
            // ---- Add mode ----
            view.notifyIsEdit(false);
            fillViewData();
        }
    }

    /**
     * Registers all broadcast receivers needed by this presenter.
     */
    private void registerReceivers() {
        // One filter collects all five actions, so a single receiver handles every result.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ADD_WEARERS);
        filter.addAction(ACTION_UPDATE_WEARERS);
        filter.addAction(ACTION_GET_TRACKER_VERIFICATION_CODE);
        filter.addAction(ACTION_WEARER_AVATAR_UPLOAD);
        filter.addAction(ACTION_TRACKER_RELATION_QUERY);
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wearerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wearerReceiver, filter);
        }
    }

    /**
     * Creates the 60-second verification code countdown timer.
     */
    public void createCodeTimer() {
        // 60,000 ms in total with 1,000 ms ticks, which gives about 60 onTick calls.
        codeTimer = new CodeCountDownTimer(60 * 1000, 1 * 1000);
    }

    /**
     * Sends tracker relation query via socket.
     */
    public void requestTrackerRelations(String imei) {
        // The answer comes back as the trackerrelationquery broadcast handled in wearerReceiver.
        SocketManager.addGetTrackerRelationsPkg(imei);
    }

    /**
     * Common completion flow after add/update/avatar operations.
     * Shows toast, navigates back.
     */
    private void finishWithSuccess() {
        // isEdit picks between the update and add success texts; both paths then leave the screen.
        if (isEdit) {
            view.notifyToast(context.getString(R.string.update_childsuccess));
        } else {
            view.notifyToast(context.getString(R.string.add_childsuccess));
        }
        if (Utils.IS_SDK) {
        }
        view.notifyToBack();
    }

    // ========== saveAvatar ==========

    private void saveAvatar(String wearerId) {
        try {
            // If decodeFile returns null, caching is skipped but the file copy is still tried; any
            // failure of the copy is swallowed.
            if (avatarPath != null && !"".equals(avatarPath)) {
                Bitmap bmp = BitmapFactory.decodeFile(avatarPath);
                if (bmp != null) {
                    LoveSdk.getLoveSdk().mHeadImgMap.put(wearerId, bmp);
                }
                // The target path is Utils.HEAD_PATH followed by the wearer id and .jpg; for
                // example, id 42 gives HEAD_PATH + "42.jpg".
                File myFile = new File(Utils.HEAD_PATH + wearerId + ".jpg");
                FileUtils.fileChannelCopy(new File(avatarPath), myFile);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    // ========== fillViewData ==========

    private void fillViewData() {
        if (!isEdit) {
            // In add mode, today's date formatted as yyyy-MM-dd is handed to the view as the
            // initial birthday.
            SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = new Date();
            String time = dateformat1.format(dt);
            // Both relation ids start at the last index of the variant's image array, the slot
            // that the edit branch below pairs with a server picture URL.
            if (Utils.isODM) {
                relationData.setNameId(RelationData.imageId1.length - 1);
                relationData.setPhotoId(RelationData.imageId1.length - 1);
            } else {
                relationData.setNameId(RelationData.imageId.length - 1);
                relationData.setPhotoId(RelationData.imageId.length - 1);
            }
            view.updateTextViewOutEdit(relationData, time);

            // Prefill with SIM-card phone number
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM's line number, when the platform returns one, is prefilled after removing a
            // "+86" prefix. Otherwise the stored "key_nameex" preference is used if it passes
            // RegExp.MobileNoRegExpEx.
            String sNum = tManager.getLine1Number();
            if (!TextUtils.isEmpty(sNum)) {
                sNum = sNum.replace("+86", "");
                view.updateEditMobileNum("" + sNum);
            } else {
                String exEx = Utils.getStringSharedPreferences(context, "key_nameex", SocketManager.loginMethod);
                if (RegExp.MobileNoRegExpEx(exEx)) {
                    exEx = exEx.replace("+", "").replace("+86", "");
                    view.updateEditMobileNum("" + exEx);
                }
            }
        } else {
            // ---- Edit: fill form from existing wearer ----
            if (wearers.get(wearerIndex).gender == 1) {
                // Gender 1 maps to the boy text and 0 to the girl text; any other value leaves
                // isMale and sex unchanged.
                isMale = true;
                sex = 1;
                view.updateTextSex(context.getString(R.string.objectmsg_boy));
            } else if (wearers.get(wearerIndex).gender == 0) {
                isMale = false;
                sex = 0;
                view.updateTextSex(context.getString(R.string.objectmsg_girl));
            }

            if (wearers.get(wearerIndex).dob != null && !wearers.get(wearerIndex).dob.isEmpty()) {
                String dobStr = wearers.get(wearerIndex).dob;
                // dob is stored as yyyyMMdd, so "20150309" becomes "2015-03-09". A non-empty value
                // shorter than 8 characters makes substring throw.
                birthday = dobStr.substring(0, 4) + "-"
                        + dobStr.substring(4, 6) + "-" + dobStr.substring(6, 8);
            } else {
                SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
                Date dt = new Date();
                birthday = dateformat1.format(dt);
            }

            Bitmap bm = null;
            try {
                // The lookup is wrapped so that any failure just leaves bm null, and the gender
                // default is shown instead.
                bm = LoveSdk.mHeadImgMap.get(wearers.get(wearerIndex).getWearerId());
            } catch (Exception e) {
            }
            if (bm != null) {
                view.updatePhotoObject(bm);
            } else if (wearers.get(wearerIndex).gender == 1) {
                view.updatePhotoObject(R.drawable.default_img);
            } else {
                view.updatePhotoObject(R.drawable.default_img_girl);
            }

            // The view fills the text fields and returns an account string. That string is used as
            // the IMEI only when the list entry is null.
            String acc = view.updateTextViewInEdit(wearers, wearerIndex, birthday);

            imei = wearers.get(wearerIndex) != null
                    ? wearers.get(wearerIndex).imei : acc;

            // Branch based on tracker capability
            if (FunUtils.isTrackerSupportCTTS(imei)) {
                // A CTTS tracker shows one of three pictures. When the last slot is chosen and
                // avatarFn is set, it shows the server picture (imageServer + avatarFn). Any other
                // slot shows its built-in icon, and the last slot without a file name shows
                // icon_new_fn0.
                if (Utils.isODM) {
                    // ODM and other builds differ here only in which photo array is installed
                    // before setPhotoId.
                    relationData.photoIds = RelationData.imageId1;
                    relationData.setPhotoId(wearers.get(wearerIndex).relationshipPic);
                    if (wearers.get(wearerIndex).relationshipPic == (RelationData.imageId1.length - 1)
                            && !TextUtils.isEmpty(wearers.get(wearerIndex).avatarFn)) {
                        String picUrl = wearers.get(wearerIndex).imageServer
                                + wearers.get(wearerIndex).avatarFn;
                        view.updatePhotoRelationByUrl(picUrl);
                    } else if (wearers.get(wearerIndex).relationshipPic != (RelationData.imageId1.length - 1)) {
                        view.updatePhotoRelation(relationData.getPhotoByPhotoId4());
                    } else {
                        view.updatePhotoRelation(R.drawable.icon_new_fn0);
                    }
                    view.updateBtnRelation(wearers.get(wearerIndex).relationshipName);
                } else {
                    relationData.photoIds = RelationData.cttsImageId;
                    relationData.setPhotoId(wearers.get(wearerIndex).relationshipPic);
                    if (wearers.get(wearerIndex).relationshipPic == (RelationData.cttsImageId.length - 1)
                            && !TextUtils.isEmpty(wearers.get(wearerIndex).avatarFn)) {
                        String picUrl = wearers.get(wearerIndex).imageServer
                                + wearers.get(wearerIndex).avatarFn;
                        view.updatePhotoRelationByUrl(picUrl);
                    } else if (wearers.get(wearerIndex).relationshipPic != (RelationData.cttsImageId.length - 1)) {
                        view.updatePhotoRelation(relationData.getPhotoByPhotoId4());
                    } else {
                        view.updatePhotoRelation(R.drawable.icon_new_fn0);
                    }
                    view.updateBtnRelation(wearers.get(wearerIndex).relationshipName);
                }
            } else if (FunUtils.isSupport3rdRelation(imei)) {
                // For third-party relation trackers, relationshipPic sets both the photo id and
                // the name id. A stored custom name is shown only when relationship is above 5;
                // otherwise the built-in name for that id is shown.
                relationData.setPhotoId(wearers.get(wearerIndex).relationshipPic);
                relationData.setNameId2(wearers.get(wearerIndex).relationshipPic);
                view.updatePhotoRelation(relationData.getPhotoByPhotoId3());
                if (wearers.get(wearerIndex).relationshipName != null
                        && wearers.get(wearerIndex).relationshipName != "") {
                    if (wearers.get(wearerIndex).relationship > 5) {
                        view.updateBtnRelation(wearers.get(wearerIndex).relationshipName);
                    } else {
                        view.updateBtnRelation(relationData.getNameByNameId2());
                    }
                } else {
                    view.updateBtnRelation(relationData.getNameByNameId2());
                }
            } else if (FunUtils.getGeneration(imei) == 4) {
                // Same rule as the branch above, but with the generation-4 photo accessor.
                relationData.setPhotoId(wearers.get(wearerIndex).relationshipPic);
                relationData.setNameId2(wearers.get(wearerIndex).relationshipPic);
                view.updatePhotoRelation(relationData.getPhotoByPhotoId2());
                if (wearers.get(wearerIndex).relationshipName != null
                        && wearers.get(wearerIndex).relationshipName != "") {
                    if (wearers.get(wearerIndex).relationship > 5) {
                        view.updateBtnRelation(wearers.get(wearerIndex).relationshipName);
                    } else {
                        view.updateBtnRelation(relationData.getNameByNameId2());
                    }
                } else {
                    view.updateBtnRelation(relationData.getNameByNameId2());
                }
            } else {
                // Default relationship mode
                relationData.setPhotoId(wearers.get(wearerIndex).relationshipPic);
                // Default trackers show the stored name as it is and the standard photo for
                // relationshipPic.
                view.updateBtnRelation(wearers.get(wearerIndex).relationshipName);
                view.updatePhotoRelation(relationData.getPhotoByPhotoId());
            }
            // Runs after every branch and overrides the name id set above with relationship. For
            // example, relationshipPic 3 with relationship 7 ends with nameId2 = 7.
            relationData.setNameId2(wearers.get(wearerIndex).relationship);
            view.updateRelationNameEt(wearers.get(wearerIndex).relationshipName);
        }
    }

    // ========== saveWearer ==========

    public void saveWearer(String name, String birthday, String height, String weight,
                           String sexStr, String accountId, String mobile, String imei,
                           String relation, String code) {
        // Without a network connection nothing is validated or sent.
        if (!SocketUtils.hasNetwork(context)) {
            view.notifyToast(context.getString(R.string.err_network));
            return;
        }

        try {
            String temp_b = birthday;
            // Dashes are removed from the date, so "2015-03-09" becomes "20150309", the format
            // that fillViewData parses back.
            temp_b = temp_b.replace("-", "");

            // Empty fields default to a height of 120 and a weight of 25. Non-numeric text makes
            // parseFloat throw, and the catch ends the method with no message.
            float injure = 120f;
            float weight_f = 25f;
            if (height != "" && height.length() > 0) {
                injure = Float.parseFloat(height);
            }
            if (weight != "" && weight.length() > 0) {
                weight_f = Float.parseFloat(weight);
            }
            // sexStr matters only when it is empty, which forces sex to 0. Otherwise the sex field
            // last set by toggleSex or fillViewData is used.
            if (sexStr == "" || sexStr.length() <= 0) {
                sex = 0;
            }

            // An empty IMEI clears relation, so it is reported through the relation hint before
            // the IMEI check is reached.
            if (TextUtils.isEmpty(imei)) {
                relation = "";
            }

            // Checks run in order and stop at the first failure, each with its own toast: name,
            // name pattern, name clash, account, mobile, relation, then an IMEI of length 15 that
            // matches the pattern.
            if (TextUtils.isEmpty(name)) {
                view.notifyToast(context.getString(R.string.addobject_name_hint));
            } else if (!RegExp.PersonNameRegExp(name)) {
                view.notifyToast(context.getString(R.string.edit_hint_personname));
            } else if (!isNameAvailable(name)) {
                view.notifyToast(context.getString(R.string.addobject_checkname_hint));
            } else if (TextUtils.isEmpty(accountId)) {
                view.notifyToast(context.getString(R.string.addobject_wphone_hint));
            } else if (TextUtils.isEmpty(mobile)) {
                view.notifyToast(context.getString(R.string.addobject_mphone_hint));
            } else if (mobile.length() < 2) {
                view.notifyToast(context.getString(R.string.addobject_mphone_hint));
            } else if (TextUtils.isEmpty(relation)) {
                view.notifyToast(context.getString(R.string.addobject_relation_hint2));
            } else if (!TextUtils.isEmpty(imei) && imei.length() == 15) {
                // Validate IMEI via RegExp utility
                if (!RegExp.IMEIRegExp(imei)) {
                    view.notifyToast(context.getString(R.string.edit_hint_imei));
                } else {
                    // Final validation pass
                    if (name.length() > 0 && imei.length() > 0 && accountId.length() > 0
                            && mobile.length() > 0 && imei.length() > 0
                            && imei.length() == 15) {

                        // Edit mode reuses the list entry at wearerIndex. The update packet goes
                        // out now, or after the picture upload when uploadPicPath is set.
                        if (isEdit) {
                            // ---- Update existing wearer ----
                            wearer = wearers.get(wearerIndex);
                            // Example: mobile and relation are unchanged, the picture id equals
                            // relationPic and no new picture was picked, so userMobile becomes ""
                            // before setWearer.
                            if (userMobile.equals(mobile) && relationName.equals(relation)
                                    && relationPic == relationData.getPhotoId()
                                    && TextUtils.isEmpty(uploadPicPath)) {
                                userMobile = "";
                            }
                            wearer.setWearer(wearer.getWearerId(), name, sex, injure, weight_f,
                                    temp_b, accountId, mobile, userMobile, imei, markPicId,
                                    relationData.getNameId(), relationData.getPhotoId(), relation);
                            if (TextUtils.isEmpty(uploadPicPath)) {
                                SocketManager.addWearerUpdatePkg(wearer);
                            } else {
                                // The upload result reaches uploadHandler, and onAvatarUploaded
                                // then sends the update.
                                UploadUtil.uploadPic(uploadPicPath, Utils.URL_PIC_UPLOAD, uploadHandler);
                            }
                        } else {
                            // ---- Add new wearer ----
                            if (code == "" || code.length() <= 0) {
                                // Add mode requires the verification code; an empty code stops
                                // here before any dialog appears.
                                view.notifyToast(context.getString(R.string.addobject_code_hint));
                                return;
                            } else {
                                // The new wearer gets an empty id. On success the add broadcast
                                // keeps the id of the SDK list entry and copies the other fields
                                // from this object.
                                wearer = new Wearer("", name, sex, injure, weight_f,
                                        temp_b, accountId, mobile, imei, markPicId,
                                        relationData.getNameId(), relationData.getPhotoId(), relation);
                                // With a relation picture, the add packet is not sent here.
                                // onAvatarUploaded asks the view for the code, and
                                // addWearerWithCode sends the packet for this stored wearer.
                                if (TextUtils.isEmpty(uploadPicPath)) {
                                    SocketManager.addWearerAddPkg(wearer, code, verifyCode);
                                } else {
                                    UploadUtil.uploadPic(uploadPicPath, Utils.URL_PIC_UPLOAD, uploadHandler);
                                }
                            }
                        }
                        // The waiting dialog appears only after a packet or upload has started;
                        // the receiver branches close it.
                        view.notifyShowDialog(context.getString(R.string.tips_network_waiting));
                    }
                }
            } else {
                // Any non-empty IMEI that is not 15 characters long ends here.
                view.notifyToast(context.getString(R.string.addobject_imei_hint));
            }
        } catch (Exception e) {
            // ignore
        }
    }

    // ========== onAvatarUploaded ==========

    private void onAvatarUploaded(String headUrl) {
        // wearer is non-null on this path because saveWearer assigns it before calling uploadPic.
        wearer.avatarFn = headUrl;
        // Edit mode sends the update carrying the new file name; add mode returns control to the
        // view to collect the code.
        if (isEdit) {
            SocketManager.addWearerUpdatePkg(wearer);
        } else if (view != null) {
            view.notifyEditCode();
        }
    }

    /**
     * Sends WearerAdd packet with verification code.
     */
    public void addWearerWithCode(String code) {
        // Sends the wearer built in saveWearer, so a save must come first.
        SocketManager.addWearerAddPkg(wearer, code, verifyCode);
    }

    // ========== selectRelationImage ==========

    public void selectRelationImage(int position) {
        // Photo id and name id are set to the same position. The preview comes from imageId1 on
        // ODM builds and from newImageId otherwise, so position must be valid for that array.
        relationData.setPhotoId(position);
        relationData.setNameId(position);
        if (Utils.isODM) {
            view.updatePhotoRelation(RelationData.imageId1[relationData.getPhotoId()]);
        } else {
            view.updatePhotoRelation(RelationData.newImageId[relationData.getPhotoId()]);
        }
    }

    // ========== selectFnRelationImage ==========

    public void selectFnRelationImage(int position) {
        // Same as selectRelationImage, but non-ODM builds take the preview from newFNImageId.
        relationData.setPhotoId(position);
        relationData.setNameId(position);
        if (Utils.isODM) {
            view.updatePhotoRelation(RelationData.imageId1[relationData.getPhotoId()]);
        } else {
            view.updatePhotoRelation(RelationData.newFNImageId[relationData.getPhotoId()]);
        }
    }

    // ========== showSelectPhoto (photo selection logic) ==========

    /**
     * Handles relation photo selection result.
     * Updates uploadPicPath, photoId, nameId2, and relation photo preview.
     */
    public void setRelationPhoto(int picId, String picFn) {
        // uploadPicPath is replaced even with an empty value, which drops a file picked earlier.
        uploadPicPath = picFn;
        relationData.setPhotoId(picId);
        relationData.setNameId2(picId);
        if (Utils.isODM) {
            // A picked file wins. Otherwise a built-in slot is shown and wearer.avatarFn is
            // cleared so the old server picture is no longer linked. Choosing the last slot with
            // no file leaves the preview unchanged.
            if (!TextUtils.isEmpty(uploadPicPath)) {
                view.updatePhotoRelation(BitmapFactory.decodeFile(uploadPicPath, null));
            } else if (picId != (RelationData.imageId1.length - 1)) {
                view.updatePhotoRelation(RelationData.imageId1[relationData.getPhotoId()]);
                if (wearer != null) {
                    wearer.avatarFn = "";
                }
            }
        } else {
            if (!TextUtils.isEmpty(uploadPicPath)) {
                view.updatePhotoRelation(BitmapFactory.decodeFile(uploadPicPath, null));
            } else if (picId != (RelationData.cttsImageId.length - 1)) {
                view.updatePhotoRelation(RelationData.cttsImageId[relationData.getPhotoId()]);
                if (wearer != null) {
                    wearer.avatarFn = "";
                }
            }
        }
    }

    // ========== Family number lookup ==========

    private int findFamilyNumberIndex(Wearer w) {
        // Searches the family numbers stored for the wearer's IMEI for an entry whose mobile
        // equals userMobile, and returns its slot number. It returns -1 when the wearer, the list
        // or a match is absent. Example: numbers [{no 1, A}, {no 2, B}] with userMobile B give 2.
        if (w != null) {
            List<FamilyNumber> numberList = LoveSdk.getLoveSdk()
                    .familyNumberMap.get(w.imei);
            if (numberList != null && numberList.size() > 0) {
                for (FamilyNumber familiNumber : numberList) {
                    if (familiNumber.mobile.equals(w.userMobile)) {
                        return familiNumber.no;
                    }
                }
            }
        }
        return -1;
    }

    // ========== Query methods ==========

    public boolean isEditMode() {
        return isEdit;
    }

    // Save avatar to server via socket
    private void uploadAvatar(String userId) {
        // A file that cannot be read into bytes ends the flow with an error toast. The packet
        // reads the file again and also sends its name and length.
        File headFile = new File(avatarPath);
        if (FileUtils.file2Bytes(headFile) == null) {
            view.notifyToast(context.getString(R.string.objectmsg_head_error));
            return;
        }
        SocketManager.addWearerAvatarUploadPkg(userId, headFile.getName(),
                headFile.length(), FileUtils.file2Bytes(headFile));
    }

    public void requestDynamicCode() {
        // Requests a dynamic code for this.imei, which must already be set by chooseRelation,
        // checkImeiAndShowDialog or edit-mode fillViewData.
        if (!SocketUtils.hasNetwork(context)) {
            view.notifyToast(context.getString(R.string.err_network));
            return;
        }
        SocketManager.addDynamicCodeGetPkg(imei);
    }

    public void handleCropResult(Intent data) {
        // The crop result can carry extras, a data URI, or neither, and each case settles
        // avatarPath differently.
        if (data.getExtras() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
            // No readable crop output: the cached head or the gender default is shown, and
            // avatarPath is cleared so no avatar upload follows a save.
            if (bitmap == null) {
                Bitmap bm = null;
                try {
                    bm = LoveSdk.mHeadImgMap.get(wearers.get(wearerIndex).getWearerId());
                } catch (Exception e) {
                }
                // Show default avatar
                if (bm != null) {
                    view.updatePhotoObject(bm);
                } else if (sex == 1) {
                    view.updatePhotoObject(R.drawable.default_img);
                } else {
                    view.updatePhotoObject(R.drawable.default_img_girl);
                }
                avatarPath = "";
            } else {
                // cropFile is non-null after restoreState or cropImage, so avatarPath normally
                // becomes its path; the preview is that file scaled to 136x136.
                if (data.getData() != null) {
                    if (cropFile != null) {
                        avatarPath = cropFile.getAbsolutePath();
                    } else {
                        avatarPath = data.getDataString();
                    }
                    if (!TextUtils.isEmpty(avatarPath)) {
                        view.updatePhotoObject(
                                BitmapUtils.getBitmapFromFile(cropFile, 136, 136));
                    }
                } else {
                    // With extras and no data URI, the decoded bitmap is shown directly.
                    view.updatePhotoObject(bitmap);
                    if (cropFile != null) {
                        avatarPath = cropFile.getAbsolutePath();
                    } else {
                        Log.e("tag", "outFile==null");
                        cropFile = new File(Utils.IMAGE_TEMP, "yu.jpg");
                    }
                }
            }
        } else {
            // Without extras, a data URI alone is enough to take the crop file as the avatar; with
            // no URI nothing changes.
            if (data.getData() != null) {
                if (cropFile != null) {
                    avatarPath = cropFile.getAbsolutePath();
                } else {
                    avatarPath = data.getDataString();
                }
                if (!TextUtils.isEmpty(avatarPath)) {
                    view.updatePhotoObject(
                            BitmapUtils.getBitmapFromFile(cropFile, 136, 136));
                }
            }
        }
    }

    // ========== Gender toggle ==========

    public void toggleSex() {
        // Flips the toggle. When isMale is true it becomes false, with sex 1 and the boy text;
        // otherwise it becomes true, with sex 0 and the girl text. The default head then follows
        // the new sex.
        if (isMale) {
            isMale = false;
            sex = 1;
            view.updateTextSex(context.getString(R.string.objectmsg_boy));
        } else {
            isMale = true;
            sex = 0;
            view.updateTextSex(context.getString(R.string.objectmsg_girl));
        }
        updateDefaultHead(sex);
    }

    // ========== Name availability check ==========

    public boolean isNameAvailable(String wearerName) {
        // Reloads wearers from the SDK on every call, replacing the list that restoreState set.
        if (LoveSdk.getLoveSdk().trackerData != null) {
            wearers = LoveSdk.getLoveSdk().trackerData.mWearers;
            if (wearers != null && wearers.size() > 0) {
                // In edit mode (wearerIndex >= 0), the wearer's own entry returns true at once if
                // it holds the same name, which ends the scan; another entry with that name
                // returns false. Example: for names [Ann, Bob] while editing index 1, entering Ann
                // returns false at i = 0 and entering Bob returns true at i = 1. In add mode any
                // match returns false.
                for (int i = 0; ; i++) {
                    if (i >= wearers.size()) {
                        break;
                    }
                    if (wearerIndex >= 0) {
                        if (wearerIndex == i) {
                            if (wearers.get(i).name.equals(wearerName)) {
                                return true;
                            }
                        } else if (wearers.get(i).name.equals(wearerName)) {
                            return false;
                        }
                    } else if (wearerIndex < 0) {
                        if (wearers.get(i).name.equals(wearerName)) {
                            return false;
                        }
                    }
                }
            }
        }
        // No tracker data, an empty list or no match all mean the name is free.
        return true;
    }

    // ========== Crop ==========

    public void cropImage(Uri uri) {
        try {
            // Builds the system crop intent: a 1:1 box, 136x136 output written to cropFile as
            // JPEG, and no face detection. The result comes back with request code 1.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // CROP a 1:1 box
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // CROP the output image size
            intent.putExtra("outputX", 136);
            intent.putExtra("outputY", 136);
            cropFile = new File(Utils.IMAGE_TEMP, "yu.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
            Log.e("tag",
                    "outPut\u5b57\u6bb5\uff1aoutput,MediaStore.ACTION_IMAGE_CAPTURE=android.media.action.IMAGE_CAPTURE");
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // Output format
            intent.putExtra("noFaceDetection", true); // No face detection
            view.notifyStartActivityForResult(intent, 1);
        } catch (Exception e) {
            // ignore
        }
    }

    // ========== Date picker ==========

    @SuppressLint("InlinedApi")
    @TargetApi(11)
    public void showDatePicker(String birthday) {
        // A yyyy-MM-dd string splits into three parts and passes true; anything else passes its
        // parts with false.
        String[] date = birthday.split("-");
        if (date.length == 3) {
            view.showDatePickerDialog(date, true);
        } else {
            view.showDatePickerDialog(date, false);
        }
    }

    // ========== Relation selection ==========

    public void chooseRelation(String relationName, String imei) {
        // Until a relation query has answered in add mode, this call only sends a query for the
        // IMEI; the picker opens on a later call, after the reply.
        if (!relationQueried && !isEdit) {
            // Query relation for given imei
            this.imei = imei;
            // The length() > 0 test is implied by length() == 15, so only 15-character IMEIs are
            // queried.
            if (this.imei.length() > 0 && this.imei.length() == 15) {
                if (shouldQueryRelation) {
                    SocketManager.addGetTrackerRelationsPkg(this.imei);
                }
            } else {
                view.notifyToast(context.getString(R.string.addobject_imei_hint));
            }
        } else {
            // Already queried or edit mode – show relation selection directly
            String relationImei = LoveSdk.getLoveSdk().relationData != null
                    ? LoveSdk.getLoveSdk().relationData.imei : this.imei;
            // Uses the same capability order as the receiver. CTTS opens the contacts screen in
            // mode 2, passing the picked file and, in edit mode only, the name. Third-party
            // relation uses mode 3, generation 4 uses mode 4, and all others get the local
            // relation dialog.
            if (FunUtils.isTrackerSupportCTTS(relationImei)) {
                if (Utils.isODM) {
                    relationData.photoIds = RelationData.imageId1;
                } else {
                    relationData.photoIds = RelationData.cttsImageId;
                }
                String nm = isEdit ? relationName : "";
                String ipath = uploadPicPath;
                view.notifyGo2AddContactsActivity(
                        relationData.getPhotoId(), nm, ipath,
                        LoveSdk.getLoveSdk().relationData != null
                                ? LoveSdk.getLoveSdk().relationData.imei : this.imei,
                        true, isEdit, 2);
            } else if (FunUtils.isSupport3rdRelation(LoveSdk.getLoveSdk().relationData != null
                    ? LoveSdk.getLoveSdk().relationData.imei : this.imei)) {
                view.notifyGo2RelationDialog2Activity(
                        relationData.getPhotoId(), relationName, 3);
            } else if (FunUtils.getGeneration(LoveSdk.getLoveSdk().relationData != null
                    ? LoveSdk.getLoveSdk().relationData.imei : this.imei) == 4) {
                view.notifyGo2RelationDialogActivity(
                        relationData.getPhotoId(), relationName, 4);
            } else {
                showRelationDialog();
            }
        }
    }

    // ========== IMEI check for dialog ==========

    public void checkImeiAndShowDialog(String imei) {
        // Stores the IMEI even when it is invalid, so requestDynamicCode uses whatever was typed
        // last.
        this.imei = imei;
        if (this.imei.length() > 0 && this.imei.length() == 15) {
            view.notifyMyDialog();
        } else {
            view.notifyToast(context.getString(R.string.addobject_imei_hint));
        }
    }

    // ========== Relation dialog ==========

    private void showRelationDialog() {
        if (relationData != null) {
            // Passes the shared relationData itself, so the dialog sees the current name and photo
            // ids.
            view.notifyShowRelationDialog(relationData);
        }
    }

    private void showNewRelationDialog() {
        // Confirming sets photo id and name id to the picked image index and refreshes the preview
        // and the name button; cancelling leaves everything as it was.
        NewRelationDialog dialog = new NewRelationDialog(context, relationData);
        dialog.setDismissListener(new NewRelationDialog.NewDialogDismiss() {
            @Override
            public void onConfirm(int imageId) {
                relationData.setPhotoId(imageId);
                relationData.setNameId(imageId);
                if (Utils.isODM) {
                    view.updatePhotoRelation(RelationData.imageId1[relationData.getPhotoId()]);
                } else {
                    view.updatePhotoRelation(RelationData.newImageId[relationData.getPhotoId()]);
                }
                view.updateBtnRelation(relationData.getNameByNameId());
            }

            @Override
            public void onCancel() {
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    // ========== Tip dialog ==========

    public void showWaitDialog(boolean isWatchMobile) {
        // Picks the watch-mobile or the user-mobile explanation text for the wait dialog.
        String editString = isWatchMobile
                ? context.getResources().getString(R.string.add_watchmobile_what_hint)
                : context.getResources().getString(R.string.add_mobile_what_hint);
        view.notifyShowWaitDialog(editString);
    }

    // ========== Take photo ==========

    public void onTakePhotoResult() {
        // cameraFile is set by restoreState, and before that this does nothing. The photo goes
        // straight into cropImage.
        if (cameraFile != null) {
            Uri uri = Uri.fromFile(cameraFile);
            cropImage(uri);
            Log.d("zdk", "PHOTO_REQUEST_TAKEPHOTO uri=" + uri);
        }
    }

    // ========== Default head update ==========

    private void updateDefaultHead(int sex) {
        // The cached-head lookup can fail in add mode (wearerIndex -1 or wearers null); the catch
        // leaves bm null.
        Bitmap bm = null;
        try {
            bm = LoveSdk.mHeadImgMap.get(wearers.get(wearerIndex).getWearerId());
        } catch (Exception e) {
        }
        // An existing cached head or cropped image is kept; only when both are absent is the
        // default image swapped by sex.
        if (bm == null && TextUtils.isEmpty(avatarPath)) {
            if (sex == 1) {
                view.updatePhotoObject(R.drawable.default_img);
            } else {
                view.updatePhotoObject(R.drawable.default_img_girl);
            }
        }
    }

    // ========== Constants ==========

    private static final String INTENT_KEY_INDEX = "index";
    /**
     * The receiver compares incoming actions against literal copies of these values, so both
     * places must stay in step.
     */
    private static final String ACTION_ADD_WEARERS = "com.teldalia.kt.weareradd";
    private static final String ACTION_UPDATE_WEARERS = "com.teldalia.kt.wearerupdate";
    private static final String ACTION_GET_TRACKER_VERIFICATION_CODE = "com.teldalia.kt.gettrackervc";
    private static final String ACTION_WEARER_AVATAR_UPLOAD = "com.teldalia.kt.weareravatarupload";
    private static final String ACTION_TRACKER_RELATION_QUERY = "com.teldalia.kt.trackerrelationquery";

    // ========== Input filter getter ==========

    public InputFilter getDecimalFilter() {
        // Every caller receives the same filter instance.
        return decimalFilter;
    }

    // ========== Cleanup ==========

    public void onDestroy() {
        // Cancel handler callbacks and messages
        uploadHandler.removeCallbacksAndMessages(null);

        // Unregister the broadcast receiver
        context.unregisterReceiver(wearerReceiver);

        // Pending handler messages and the receiver are removed before context and view are
        // cleared, so a late upload result or broadcast cannot reach them.
        context = null;
        view = null;
    }

    // ========== Inner timer ==========

    class CodeCountDownTimer extends CountDownTimer {

        /**
         * createCodeTimer builds this timer with 60,000 ms in total and 1,000 ms steps.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The null check ignores a finish that arrives after onDestroy has cleared the view.
            if (view != null) {
                view.notifyCodeTimerFinish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished counts down from about 60,000 in steps of roughly 1,000 ms.
            if (view != null) {
                view.notifyCodeTimerTick(millisUntilFinished);
            }
        }
    }
}
