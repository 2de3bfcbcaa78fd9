package com.ixlefen.cooperate.adsdk.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the ad SDK's fragments.
 */
public class AdBaseFragment extends Fragment {
}
