package pl.edu.pw.elka.wpam.yatzy.activities;

import roboguice.activity.RoboListActivity;

/**
 * Base of the game's list screens: RoboGuice fills their injected views and objects.
 */
public abstract class BaseListActivity extends RoboListActivity {
}
