package com.ralvivia.common.module.map.view.fragment;

import androidx.fragment.app.Fragment;

/**
 * A panel of the map screen that the map's back and menu rules tell apart; its content is not
 * part of this build.
 */
public class CuxFilterViewMoreFragment extends Fragment {
}
