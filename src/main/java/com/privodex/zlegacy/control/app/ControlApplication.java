package com.privodex.zlegacy.control.app;

import com.privodex.ui.app.AppApplication;

/**
 * Application that keeps its created activities (weakly) so it can finish every activity of one
 * class.
 */
public class ControlApplication extends AppApplication {
}
