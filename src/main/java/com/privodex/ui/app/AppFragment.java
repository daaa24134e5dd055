/*
 * Empty Fragment subclass with no behavior of its own.
 */
package com.privodex.ui.app;

import androidx.fragment.app.Fragment;

@SuppressWarnings({"deprecation", "unused", "unchecked"})
public class AppFragment extends Fragment {
}
