/*
 * Checks the compiled drawable and anim id holders by reflection against known ids. ids reads
 * every field of one holder into a name-sorted map, after asserting each is a public static final
 * int. gaps walks that map in name order and asserts the field count, the package and type bytes
 * of each id, and that entries rise with the names. It returns the entries between the first and
 * last id that no field holds.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

class ResourceIdsTest {

    /**
     * Type bytes, matched against bits 16 to 23 of each id.
     */
    private static final int DRAWABLE = 0x07;
    private static final int ANIM = 0x01;

    @Test
    void appDrawablesRunWithoutGaps() throws Exception {
        assertEquals(0x7f070006, com.app.zzz.R$drawable.abc_ab_share_pack_mtrl_alpha);
        assertEquals(0x7f0701cb, com.app.zzz.R$drawable.launch_background);
        assertEquals(0x7f0702a8, com.app.zzz.R$drawable.umcsdk_uncheck_image);
        // With no gaps, 675 names span entries 0x0006 to 0x02a8, since 0x2a8 - 0x6 + 1 = 675.
        assertEquals(List.of(), gaps(com.app.zzz.R$drawable.class, DRAWABLE, 675));
    }

    @Test
    void xcoreDrawablesLeaveTwoEntriesUnused() throws Exception {
        assertEquals(0x7f070006, cn.selvotor.xcore.R$drawable.abc_ab_share_pack_mtrl_alpha);
        assertEquals(0x7f0700c7, cn.selvotor.xcore.R$drawable.highest);
        assertEquals(0x7f0702a8, cn.selvotor.xcore.R$drawable.umcsdk_uncheck_image);
        // Two unused entries plus 673 names fill the same 675-entry span as the app's class.
        assertEquals(List.of(0xc6, 0x1cb), gaps(cn.selvotor.xcore.R$drawable.class, DRAWABLE, 673));
    }

    @Test
    void flutterDrawablesSkipTheEntriesTheirCommentsList() throws Exception {
        assertEquals(0x7f070006, cn.selvotor.flutter_gromore.R$drawable.abc_ab_share_pack_mtrl_alpha);
        assertEquals(0x7f0701e0, cn.selvotor.flutter_gromore.R$drawable.mtrl_tabs_default_indicator);
        assertEquals(0x7f070292, cn.selvotor.flutter_gromore.R$drawable.ttdownloader_icon_yes);
        List<Integer> expected = new ArrayList<>(List.of(0xbd, 0xbe, 0xc5, 0xc6, 0xc8, 0xcf, 0xd0, 0xd1, 0x1cb));
        for (int entry = 0x1ce; entry <= 0x1df; entry++) {
            expected.add(entry);
        }
        expected.addAll(List.of(0x1ef, 0x1f1));
        // The expected list holds 9 + 18 + 2 = 29 entries, so 624 names span 0x0006 to 0x0292,
        // which is 653 entries.
        assertEquals(expected, gaps(cn.selvotor.flutter_gromore.R$drawable.class, DRAWABLE, 624));
    }

    @Test
    void gromoreDrawablesKeepTheirDecimalIds() throws Exception {
        assertEquals(0x7f070006, com.bytedance.gromore.R$drawable.abc_ab_share_pack_mtrl_alpha);
        assertEquals(0x7f07000b, com.bytedance.gromore.R$drawable.abc_btn_check_to_on_mtrl_000);
        assertEquals(0x7f070292, com.bytedance.gromore.R$drawable.ttdownloader_icon_yes);
        // The returned list is not compared, so only the count, the two bytes and the rising order
        // are asserted.
        gaps(com.bytedance.gromore.R$drawable.class, DRAWABLE, 247);
    }

    @Test
    void gromoreAnimsUseTheAnimType() throws Exception {
        assertEquals(0x7f010000, com.bytedance.gromore.R$anim.abc_fade_in);
        assertEquals(0x7f010018, com.bytedance.gromore.R$anim.bullet_bottom_dialog_enter);
        assertEquals(0x7f010044, com.bytedance.gromore.R$anim.tt_text_animation_y_out);
        gaps(com.bytedance.gromore.R$anim.class, ANIM, 47);
    }

    @Test
    void aSharedNameHasTheSameIdInEveryDrawableClass() throws Exception {
        Map<String, Integer> fullest = ids(com.app.zzz.R$drawable.class);
        for (Class<?> holder : List.of(cn.selvotor.xcore.R$drawable.class,
                cn.selvotor.flutter_gromore.R$drawable.class, com.bytedance.gromore.R$drawable.class)) {
            // A name missing from the app's class gives null and fails, so every other class's
            // names must also appear there.
            ids(holder).forEach((name, id) ->
                    assertEquals(fullest.get(name), id, holder.getName() + "." + name));
        }
    }

    /** Every field of a holder by name, in ASCII order, after checking it is a public static final int. */
    private static Map<String, Integer> ids(Class<?> holder) throws IllegalAccessException {
        // The sorted map gives the name order that gaps depends on to check rising entries.
        Map<String, Integer> ids = new TreeMap<>();
        for (Field field : holder.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            assertTrue(Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers),
                    field.getName());
            // getInt also widens byte, short and char fields, so the declared type is checked
            // separately.
            assertEquals(int.class, field.getType(), field.getName());
            ids.put(field.getName(), field.getInt(null));
        }
        return ids;
    }

    /**
     * Checks that a holder has the given number of ids, that they rise with the names and carry package
     * byte 0x7f and the given type byte, and returns the entries between its first and last id that no
     * field holds.
     */
    private static List<Integer> gaps(Class<?> holder, int type, int count) throws IllegalAccessException {
        Map<String, Integer> ids = ids(holder);
        assertEquals(count, ids.size());
        List<Integer> gaps = new ArrayList<>();
        // The value -1 marks that no entry has been seen, so the first id is neither compared nor
        // preceded by gaps.
        int previous = -1;
        for (Map.Entry<String, Integer> field : ids.entrySet()) {
            int id = field.getValue();
            // The unsigned shift keeps the top byte alone; 0x7f0701cb gives package 0x7f, type
            // 0x07 and entry 0x01cb.
            assertEquals(0x7f, id >>> 24, field.getKey());
            assertEquals(type, (id >>> 16) & 0xff, field.getKey());
            int entry = id & 0xffff;
            assertTrue(previous < 0 || entry > previous, field.getKey() + " does not rise");
            // If the previous entry is 0x1ca and this one is 0x1cc, only 0x1cb is added; nothing
            // before the first id counts.
            for (int missing = previous + 1; previous >= 0 && missing < entry; missing++) {
                gaps.add(missing);
            }
            previous = entry;
        }
        return gaps;
    }
}
