package base;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import permission.PermissionHelper;

/**
 * The activity every screen extends; it hands permission answers to PermissionHelper.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
