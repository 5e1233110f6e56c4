/*
 * Declares an empty support-library Fragment with no views, state or callbacks of its own.
 */
package com.gallano.djdriver.fragment;

import android.support.v4.app.Fragment;

public class OrdersFragment extends Fragment {

}
