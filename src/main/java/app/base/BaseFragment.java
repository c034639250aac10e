package app.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments (home tabs, local music and video lists).
 */
public class BaseFragment extends Fragment {
}
