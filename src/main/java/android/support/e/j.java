/*
 * Holds int identifier constants, grouped in the nested class a, that other code reads by name
 * instead of by number. Each field is a static final int set from a literal, so Java treats it as
 * a compile-time constant and copies the value into every class that reads it. Changing a value
 * therefore only takes effect in callers after they are recompiled. The values are distinct and
 * listed in ascending order.
 */
package android.support.e;

public final class j
{
  /**
   * Only holds constants and is never instantiated here. Each name is the key callers use, and a
   * duplicate name would not compile.
   */
  public static final class a
  {
    /**
     * The literal is used as is. No code here derives or checks these numbers, so any edit must
     * keep each value unique.
     */
    public static final int action_container = 2131296271;
    public static final int action_divider = 2131296273;
    public static final int action_image = 2131296274;
    public static final int action_text = 2131296280;
    public static final int actions = 2131296281;
    public static final int async = 2131296294;
    public static final int blocking = 2131296299;
    public static final int chronometer = 2131296314;
    public static final int forever = 2131296390;
    public static final int ghost_view = 2131296391;
    public static final int icon = 2131296395;
    public static final int icon_group = 2131296396;
    public static final int info = 2131296402;
    public static final int italic = 2131296403;
    public static final int line1 = 2131296419;
    public static final int line3 = 2131296420;
    public static final int normal = 2131296466;
    public static final int notification_background = 2131296467;
    public static final int notification_main_column = 2131296468;
    public static final int notification_main_column_container = 2131296469;
    public static final int parent_matrix = 2131296473;
    public static final int right_icon = 2131296498;
    public static final int right_side = 2131296499;
    public static final int save_image_matrix = 2131296509;
    public static final int save_non_transition_alpha = 2131296510;
    public static final int save_scale_type = 2131296511;
    public static final int tag_transition_group = 2131296558;
    public static final int tag_unhandled_key_event_manager = 2131296559;
    public static final int tag_unhandled_key_listeners = 2131296560;
    public static final int text = 2131296564;
    public static final int text2 = 2131296565;
    public static final int time = 2131296574;
    public static final int title = 2131296575;
    public static final int transition_current_scene = 2131296585;
    public static final int transition_layout_save = 2131296586;
    public static final int transition_position = 2131296587;
    public static final int transition_scene_layoutid_cache = 2131296588;
    public static final int transition_transform = 2131296589;
  }
}
