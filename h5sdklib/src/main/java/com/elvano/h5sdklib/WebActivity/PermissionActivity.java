/*
 * Turns a numeric request type from the launching intent into a runtime permission request, then
 * turns the system's answer into this activity's result. onCreate reads the type and passes it to
 * dealPermission, which maps each known type to a fixed permission list and uses the type itself
 * as the request code. The system later calls onRequestPermissionsResult with that same code,
 * which checks the grants, stores a success or failure flag in an Intent and finishes. The request
 * code passed through the system is the only link between the two steps.
 */
package com.elvano.h5sdklib.WebActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.elvano.h5sdklib.utils.H5SDKLog;

/**
 * Requests the permissions for one request type, then finishes with the request code as its result
 * code. RESULT is set to RESULT_SUCCESS or RESULT_FAILED, and H5SDK.onActivityResult reads both.
 */
public class PermissionActivity extends Activity {

    /**
     * Fully qualified class name, used only as the log prefix.
     */
    private String tag = PermissionActivity.class.getName();
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no REQUEST extra, the default code matches no case, so no permission is requested.
        int requestType = intent.getIntExtra(PermissionConstant.REQUEST,
                PermissionConstant.REQUEST_CODE_DEFAULT); //请求的权限类型，比如剪切，拍照，上传的选择图片，视频录制等
        // savedInstanceState is not checked, so the request is issued again whenever onCreate
        // runs, including on recreation.
        dealPermission(requestType);
    }

    /**
     *
     * @param requestType 请求的权限类型，比如剪切，拍照，上传的选择图片，视频录制等
     */
    private void dealPermission(int requestType) {
        // Each case passes its own constant as the request code, so the result callback can tell
        // the types apart even where the permission lists are identical.
        switch (requestType) {
            // Crop and camera request the same two permissions in the same order, which lets the
            // result handler share one branch for them.
            case PermissionConstant.REQUEST_CODE_CROP_IMAGE:   //剪切图片权限,需要SD卡读写和照相权限
                ActivityCompat.requestPermissions(PermissionActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        PermissionConstant.REQUEST_CODE_CROP_IMAGE);
                break;
            case PermissionConstant.REQUEST_CODE_CAMERA:    //拍照的权限，需要SD卡读写和照相权限
                ActivityCompat.requestPermissions(PermissionActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        PermissionConstant.REQUEST_CODE_CAMERA);
                break;
            // Picking media needs only storage write access, so the result array holds one entry.
            case PermissionConstant.REQUEST_CODE_PICK:
                ActivityCompat.requestPermissions(PermissionActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PermissionConstant.REQUEST_CODE_PICK);
                break;
            // Audio recording asks for the microphone alone.
            case PermissionConstant.REQUEST_CODE_RECORD_AUDIO:
                ActivityCompat.requestPermissions(PermissionActivity.this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        PermissionConstant.REQUEST_CODE_RECORD_AUDIO);
                break;
            // Sharing needs only storage write access, like picking.
            case PermissionConstant.REQUEST_CODE_SHARE:
                ActivityCompat.requestPermissions(PermissionActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PermissionConstant.REQUEST_CODE_SHARE);
                break;
            default:    //未知的请求类型，不申请权限
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the count of results is logged, not which permissions were granted.
        H5SDKLog.d(tag + ":onRequestPermissionsResult|requestCode:"
                +requestCode+ ",grantResults:"
                + grantResults.length);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // One Intent serves every branch; only the RESULT extra is ever put into it.
        final Intent data = new Intent();
        // Example: for CAMERA with grants [GRANTED, DENIED], the length is 2 but the second entry
        // fails, so RESULT_FAILED is returned under result code CAMERA.
        switch (requestCode) {
            case PermissionConstant.REQUEST_CODE_CROP_IMAGE:   //剪切图片权限,需要SD卡读写和照相权限
            case PermissionConstant.REQUEST_CODE_CAMERA:    //拍照的权限，需要SD卡读写和照相权限
                    // Both grants are required, in the order requested. A cancelled request gives
                    // an empty array and therefore RESULT_FAILED.
                    if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        data.putExtra(PermissionConstant.RESULT,PermissionConstant.RESULT_SUCCESS);
                    } else {
                        data.putExtra(PermissionConstant.RESULT,PermissionConstant.RESULT_FAILED);
                    }
                    // Result code equals request code; H5SDK checks resultCode == requestCode
                    // before reading RESULT.
                    setResult(requestCode,data);
                    finish();
                break;
            case PermissionConstant.REQUEST_CODE_PICK:
                // Only one permission was requested, so only the first entry is checked. An empty
                // array means failed.
                if(grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    data.putExtra(PermissionConstant.RESULT,PermissionConstant.RESULT_SUCCESS);
                } else {
                    data.putExtra(PermissionConstant.RESULT,PermissionConstant.RESULT_FAILED);
                }
                // This constant equals requestCode in this branch, so the result code still
                // matches the request.
                setResult(PermissionConstant.REQUEST_CODE_PICK,data);
                finish();
                break;
            case PermissionConstant.REQUEST_CODE_RECORD_AUDIO:
                // Same single-entry check as for picking, applied to the microphone grant.
                if(grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    data.putExtra(PermissionConstant.RESULT,PermissionConstant.RESULT_SUCCESS);
                } else {
                    data.putExtra(PermissionConstant.RESULT,PermissionConstant.RESULT_FAILED);
                }
                setResult(PermissionConstant.REQUEST_CODE_RECORD_AUDIO,data);
                finish();
                break;
            case PermissionConstant.REQUEST_CODE_SHARE:
                // Same single-entry check, applied to the storage grant for sharing.
                if(grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    data.putExtra(PermissionConstant.RESULT,PermissionConstant.RESULT_SUCCESS);
                } else {
                    data.putExtra(PermissionConstant.RESULT,PermissionConstant.RESULT_FAILED);
                }
                setResult(PermissionConstant.REQUEST_CODE_SHARE,data);
                finish();
                break;
            // Any other code leaves the activity running and sets no result.
            default:
                break;
        }
    }
}
