package postad;

import androidx.fragment.app.Fragment;

/**
 * A post-ad step that asks for runtime permissions through its activity (for example the camera
 * for photos). PostAdV2Activity passes the activity's permission results on to its topmost
 * fragment when it is one of these, so the step must handle them.
 */
public abstract class PermissionFragment extends Fragment {

    @Override
    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
