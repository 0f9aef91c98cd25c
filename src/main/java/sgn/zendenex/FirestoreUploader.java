package sgn.zendenex;

import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;

import sgn.zendenex.pojo.log.DBalance;
import sgn.zendenex.pojo.log.DGenBalance;
import sgn.zendenex.pojo.log.Upload;

public class FirestoreUploader {
    /**
     * type 2 and 3 key the document by game and round so a rewrite of the same round overwrites
     * it; other types get a timestamp-based id so each call makes a new document.
     */
    public static void uploadDocument(String deviceID, Upload data, int type) {
        FirebaseFirestore db = FirebaseFirestore.e();
        com.google.firebase.firestore.k colObj = db.b(AppHelper.getInstance().getLogPath());
        String docId;
        if (type == 2) {
            DBalance dat = (DBalance) data;
            docId = deviceID + "-" + AppHelper.getInstance().getDeviceInfo() + "-" + data.game_id + "(R-" + dat.round +")";
            System.out.println("document id " + docId);
        } else if (type == 3) {
            DGenBalance dat = (DGenBalance) data;
            docId = deviceID + "-" + AppHelper.getInstance().getDeviceInfo() + "-" + data.game_id + "(R-" + dat.round +")";
        } else {
            docId = deviceID + "-" + AppHelper.getInstance().getDeviceInfo() + "-" + System.currentTimeMillis();;
        }
        // The write is asynchronous; the listeners only log the outcome and the caller is not
        // told.
        c.a.a.b.i.i_2<Void> res = colObj.a(AppHelper.getInstance().getBackupSuffix(type)).a(docId).a(data);
        res.a(new c.a.a.b.i.f_2<Void>() {
            @Override
            public void a(Void aVoid) {
                Log.d("TAG", "DocumentSnapshot successfully written!");
            }
        });
        res.a(new c.a.a.b.i.e_2() {
            @Override
            public void a(Exception e) {
                Log.w("TAG", "Error writing document", e);
            }
        });

    }
}
