/*
 * Tests how DiscordData and DiscordHolder read the Discord settings. The first test parses a file
 * holding two discord elements. The other tests build holders straight from a StatSet map, so they
 * need no file and cover spaces, duplicates, ALL, blanks and a non-number in npcIds.
 */
package mods.discord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ext.mods.commons.data.StatSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import mods.discord.holder.DiscordHolder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscordDataTest {

    @Test
    void lastDiscordElementWinsWithDefaultsForWhatItLeavesOut(@TempDir Path dir) throws Exception {
        // @TempDir gives each run a fresh folder, so this file never touches the shipped settings.
        Path file = dir.resolve("discord.xml");
        Files.writeString(file, "<list><discord botToken=\"first\" siegeEndChannel=\"1\" npcIds=\"5\"/>"
                + "<discord botToken=\"second\" raidBossSpawn=\"%s spawned\"/></list>");
        DiscordData data = new DiscordData();
        data.parseFile(file.toString());

        DiscordHolder holder = data.getHolder();
        assertEquals("second", holder.getBotToken());
        assertEquals("%s spawned", holder.getRaidBossSpawnMsg());
        // siegeEndChannel and npcIds were set only on the first element, so these defaults show
        // that its values are dropped rather than merged with the second element.
        assertEquals("", holder.getSiegeEndChannel());
        assertTrue(holder.getAllowedNpcIds().isEmpty());
    }

    private static DiscordHolder holder(String npcIds) {
        return new DiscordHolder(new StatSet(Map.of("npcIds", npcIds)));
    }

    @Test
    void npcIdsListIsTrimmedAndAllowsOnlyItsIds() {
        DiscordHolder holder = holder(" 25001, 25019 ,25001 ");

        // The spaces around each id are trimmed, and with Set equality the duplicate 25001 counts
        // once.
        assertEquals(Set.of(25001, 25019), holder.getAllowedNpcIds());
        assertTrue(holder.isNpcAllowed(25019));
        assertFalse(holder.isNpcAllowed(29001));
    }

    @Test
    void allOrEmptyNpcIdsAllowEveryNpc() {
        // ALL matches whatever its case, and an empty or blank list acts like ALL.
        for (String npcIds : new String[] {"ALL", "all", "", "  "}) {
            assertTrue(holder(npcIds).isNpcAllowed(29001), npcIds);
        }
    }

    @Test
    void nonNumericNpcIdAbortsLoading() {
        // One bad entry fails the whole holder with NumberFormatException instead of being
        // skipped.
        assertThrows(NumberFormatException.class, () -> holder("25001, boss"));
    }
}
