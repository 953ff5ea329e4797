/*
 * Home screen that takes all its behaviour from AbstractHomeActivity.
 */
package via.rider.activities;

public class HomeActivity extends AbstractHomeActivity {
}
