// Stand-in host: a boss bar; its title is printed for each player it is shown to when it changes.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class StandinBossBar implements BossBar {
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1.0;
    private boolean visible = true;
    private final List<Player> players = new CopyOnWriteArrayList<>();

    StandinBossBar(String title, BarColor color, BarStyle style) { this.title = title; this.color = color; this.style = style; }

    private void show(Player p) { if (visible) ((StandinPlayer) p).print("bossbar: " + StandinServer.strip(title)); }

    @Override public String getTitle() { return title; }
    @Override public void setTitle(String t) {
        boolean changed = !java.util.Objects.equals(StandinServer.strip(t), StandinServer.strip(title));
        title = t;
        if (changed) players.forEach(this::show);
    }
    @Override public BarColor getColor() { return color; }
    @Override public void setColor(BarColor c) { color = c; }
    @Override public BarStyle getStyle() { return style; }
    @Override public void setStyle(BarStyle s) { style = s; }
    @Override public double getProgress() { return progress; }
    @Override public void setProgress(double p) {
        if (p < 0 || p > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + p + ")");
        progress = p;
    }
    @Override public void addPlayer(Player p) { if (!players.contains(p)) { players.add(p); show(p); } }
    @Override public void removePlayer(Player p) { players.remove(p); }
    @Override public void removeAll() { players.clear(); }
    @Override public List<Player> getPlayers() { return List.copyOf(players); }
    @Override public boolean isVisible() { return visible; }
    /**
     * Changing visibility here only decides whether later title changes get printed, while in
     * Bukkit it hides or shows the bar for every player already added.
     */
    @Override public void setVisible(boolean v) { visible = v; }
}
