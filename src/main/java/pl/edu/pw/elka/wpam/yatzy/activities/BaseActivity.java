package pl.edu.pw.elka.wpam.yatzy.activities;

import roboguice.activity.RoboActivity;

/**
 * Base of the game's activities: RoboGuice fills their injected views and objects.
 */
public abstract class BaseActivity extends RoboActivity {
}
