/*
 * Writes a log object to Firestore under the document named by AppHelper's log path, in a
 * subcollection chosen by the upload type. The document id is built from the device id and device
 * info, together with the game id and round for types 2 and 3, or the current time for any other
 * type. The write runs asynchronously, and its result is only logged.
 */
package sgn.zendenex;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import sgn.zendenex.pojo.log.DBalance;
import sgn.zendenex.pojo.log.DGenBalance;
import sgn.zendenex.pojo.log.Upload;

public class FirestoreUploader {
    public static void uploadDocument(String deviceID, Upload data, int type) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference logDoc = db.document(AppHelper.getInstance().getLogPath());
        String docId;
        // Type 2 data must be a DBalance and type 3 data a DGenBalance, or the cast throws. Their
        // ids are fixed for a given game and round.
        if (type == 2) {
            DBalance balance = (DBalance) data;
            docId = deviceID + "-" + AppHelper.getInstance().getDeviceInfo() + "-" + data.game_id + "(R-" + balance.round +")";
            System.out.println("document id " + docId);
        } else if (type == 3) {
            DGenBalance genBalance = (DGenBalance) data;
            docId = deviceID + "-" + AppHelper.getInstance().getDeviceInfo() + "-" + data.game_id + "(R-" + genBalance.round +")";
        } else {
            docId = deviceID + "-" + AppHelper.getInstance().getDeviceInfo() + "-" + System.currentTimeMillis();
        }
        // set replaces any existing document with this id, so uploading the same game and round
        // again overwrites the earlier one, whereas timestamp ids create a new document each time.
        Task<Void> res = logDoc.collection(AppHelper.getInstance().getBackupSuffix(type)).document(docId).set(data);
        res.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("TAG", "DocumentSnapshot successfully written!");
            }
        });
        res.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.w("TAG", "Error writing document", e);
            }
        });

    }
}
