/*
 * Serves the Discord staff panel: a slash command opens a menu, and buttons, select menus and
 * modals move through it or change plugin config entries. Each handler checks the global switch
 * and the channel and role allowlists on the JDA thread. It then resolves the user's linked
 * Minecraft account and checks that account's permission on the server thread through
 * onMainThread, before writing config and calling saveConfig. Component IDs carry a prefix plus
 * the node ID ("panel:", "select:", "modal:"), so the registry lookups and the substring offsets
 * depend on the exact prefix lengths. render is shared by every handler and always redraws a
 * node's permitted children as buttons.
 */
package com.obvara.enhanced.discord;

import com.obvara.enhanced.EventsEnhanced;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.channel.Channel;
import net.dv8tion.jda.api.events.interaction.ModalInteractionEvent;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.events.interaction.component.StringSelectInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.Interaction;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.components.ActionRow;
import net.dv8tion.jda.api.interactions.components.buttons.Button;
import net.dv8tion.jda.api.interactions.components.buttons.ButtonStyle;
import net.dv8tion.jda.api.interactions.components.selections.SelectOption;
import net.dv8tion.jda.api.interactions.components.selections.StringSelectMenu;
import net.dv8tion.jda.api.interactions.components.text.TextInput;
import net.dv8tion.jda.api.interactions.components.text.TextInputStyle;
import net.dv8tion.jda.api.interactions.modals.Modal;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Handles {@code /staffpanel} and all {@code panel:} component interactions.
 *
 * <p>The listener implements three authorization layers: global enablement, optional channel/role
 * allowlists, and per-leaf linked-Minecraft permission nodes. All Bukkit configuration mutations
 * return to the server thread before {@link EventsEnhanced#saveConfig()} is called.</p>
 */
public final class StaffPanelInteractionListener extends ListenerAdapter {

    private final EventsEnhanced plugin;
    private final DiscordPermissionBridge permissions;
    private final StaffPanelRegistry registry;

    public StaffPanelInteractionListener(EventsEnhanced plugin,
                                         DiscordPermissionBridge permissions,
                                         StaffPanelRegistry registry) {
        this.plugin = plugin;
        this.permissions = permissions;
        this.registry = registry;
    }

    private boolean staffControlEnabled() {
        return plugin.getDiscordManager().getConfig().isStaffControlEnabled();
    }

    /** Bukkit configuration is not async-safe, so all mutations are marshalled back here. */
    private void onMainThread(Runnable action) {
        // The action is handed to SchedulerBridge.runGlobal, so it runs later and not inside the
        // JDA callback that scheduled it.
        SchedulerBridge.runGlobal(plugin, action);
    }

    /** Extracts the channel ID from any Discord interaction, or 0 when there is no channel. */
    private static long channelIdOrZero(Interaction interaction) {
        Channel channel = interaction.getChannel();
        return channel == null ? 0L : channel.getIdLong();
    }

    @Override
    public void onSlashCommandInteraction(SlashCommandInteractionEvent event) {
        // Other slash commands are ignored so that other listeners on the same JDA instance can
        // handle them.
        if (!"staffpanel".equals(event.getName())) return;

        if (!staffControlEnabled()) {
            event.reply("The staff panel is currently disabled.").setEphemeral(true).queue();
            return;
        }

        // Both allowlist checks read only config, so they run before deferring and can still
        // answer with a direct ephemeral reply.
        if (!isAllowedChannel(channelIdOrZero(event))
            || !hasRequiredRole(event.getMember())) {
            event.reply("This panel is not available in this channel or for your Discord role.")
                .setEphemeral(true).queue();
            return;
        }

        // The deferred ephemeral reply keeps the interaction open while the work waits for the
        // server thread; after this point every response is an edit through the hook.
        event.deferReply(true).queue(hook -> onMainThread(() -> {
            var uuid = permissions.resolveDiscordUser(event.getUser().getId());
            if (uuid.isEmpty()) {
                hook.editOriginal("Link your account first with `/link`.").queue();
            } else {
                render(hook, registry.root(), uuid.get());
            }
        }));
    }

    @Override
    public void onButtonInteraction(ButtonInteractionEvent event) {
        // Other components are ignored, and panel buttons carry "panel:" followed by the node ID.
        if (!event.getComponentId().startsWith("panel:")) return;
        if (!staffControlEnabled()) {
            event.reply("The staff panel is currently disabled.").setEphemeral(true).queue();
            return;
        }
        if (!isAllowedChannel(channelIdOrZero(event))
            || !hasRequiredRole(event.getMember())) {
            event.reply("This panel is not available in this channel or for your Discord role.")
                .setEphemeral(true).queue();
            return;
        }
        // substring(6) drops the six-character "panel:" prefix, so "panel:abc" looks up the node
        // "abc".
        PanelNode node = registry.find(event.getComponentId().substring(6));
        if (node == null) { event.reply("This control no longer exists.").setEphemeral(true).queue(); return; }
        // Modal nodes are authorized here on the JDA thread because replyModal must be the first
        // response, which rules out the deferral used by the other branches.
        if (node.type() == PanelNode.NodeType.MODAL_NUMBER || node.type() == PanelNode.NodeType.MODAL_TEXT) {
            // Modal authorization must complete before replyModal; JDA cannot defer a modal.
            var uuid = permissions.resolveDiscordUser(event.getUser().getId());
            if (uuid.isEmpty()) { event.reply("Link your account first with `/link`.").setEphemeral(true).queue(); return; }
            if (!permissions.hasPermission(uuid.get(), node.permission())) {
                event.reply("You do not have permission to use this control.").setEphemeral(true).queue();
                return;
            }
            // The input ID "value" is what onModalInteraction reads back, and the "modal:" prefix
            // routes the submission to that handler.
            TextInput input = TextInput.create("value", node.label(), TextInputStyle.SHORT).setRequired(true).build();
            event.replyModal(Modal.create("modal:" + node.id(), "Edit " + node.label()).addComponents(ActionRow.of(input)).build()).queue();
            return;
        }

        // deferEdit keeps the existing panel message, so the later edits redraw it in place
        // instead of posting a new one.
        event.deferEdit().queue(hook -> onMainThread(() -> {
            var uuid = permissions.resolveDiscordUser(event.getUser().getId());
            if (uuid.isEmpty()) { hook.editOriginal("Link your account first with `/link`.").queue(); return; }
            if (!permissions.hasPermission(uuid.get(), node.permission())) {
                hook.editOriginal("You do not have permission to use this control.").queue();
                return;
            }
            if (node.type() == PanelNode.NodeType.NAVIGATE) render(hook, node, uuid.get());
            else if (node.type() == PanelNode.NodeType.TOGGLE) {
                // Toggle state is rendered by re-reading the flipped config value below.
                plugin.getConfig().set(node.configPath(), !plugin.getConfig().getBoolean(node.configPath()));
                // The flipped boolean is saved before the redraw, so the parent's toggle buttons
                // show the new state.
                plugin.saveConfig();
                // The parent is redrawn instead of the toggle itself; a value that was false
                // becomes true and its button turns from DANGER to SUCCESS.
                render(hook, registry.parentOf(node), uuid.get());
            } else if (node.type() == PanelNode.NodeType.SELECT) {
                // Offer the current values plus common enchantments as a picker.
                List<String> values = new ArrayList<>(plugin.getConfig().getStringList(node.configPath()));
                // Suggestions are appended only when missing, so the current list entries come
                // first and nothing is listed twice.
                List<String> suggestions = List.of("MENDING", "SHARPNESS", "SMITE", "PROTECTION", "SWEEPING_EDGE");
                for (String suggestion : suggestions) if (!values.contains(suggestion)) values.add(suggestion);
                // A minimum of 0 lets the user clear the list, and the maximum is the option count
                // capped at 25. With two current entries that are not suggestions there are seven
                // options, so up to seven can be chosen.
                StringSelectMenu menu = StringSelectMenu.create("select:" + node.id())
                    .setPlaceholder("Choose disabled enchantments")
                    .setMinValues(0).setMaxValues(Math.min(25, values.size()))
                    .addOptions(values.stream().map(v -> SelectOption.of(v, v)
                        .withDefault(plugin.getConfig().getStringList(node.configPath()).contains(v))).toList())
                    .build();
                // The panel message is replaced by the picker, and its selection arrives in
                // onStringSelectInteraction.
                hook.editOriginal("Update " + node.label()).setComponents(ActionRow.of(menu)).queue();
            }
        }));
    }

    /** Saves the exact Discord multi-select values into the configured string list. */
    @Override
    public void onStringSelectInteraction(StringSelectInteractionEvent event) {
        // substring(7) below matches the seven-character "select:" prefix.
        if (!event.getComponentId().startsWith("select:")) return;
        if (!staffControlEnabled()) { event.reply("The staff panel is currently disabled.").setEphemeral(true).queue(); return; }
        if (!isAllowedChannel(channelIdOrZero(event)) || !hasRequiredRole(event.getMember())) {
            event.reply("This panel is not available in this channel or for your Discord role.").setEphemeral(true).queue(); return;
        }
        PanelNode node = registry.find(event.getComponentId().substring(7));
        if (node == null) { event.reply("This control no longer exists.").setEphemeral(true).queue(); return; }
        // This deferral is a new ephemeral reply rather than an edit, so the picker message stays
        // as it was.
        event.deferReply(true).queue(hook -> onMainThread(() -> {
            var uuid = permissions.resolveDiscordUser(event.getUser().getId());
            // An unlinked user and a user without the permission both get the same permission
            // message.
            if (uuid.isEmpty() || !permissions.hasPermission(uuid.get(), node.permission())) {
                hook.editOriginal("You do not have permission to use this control.").queue(); return;
            }
            // The list is replaced with exactly the chosen values, so an empty selection stores an
            // empty list.
            plugin.getConfig().set(node.configPath(), event.getValues());
            plugin.saveConfig();
            hook.editOriginal("Saved " + node.label() + ".").queue();
        }));
    }

    @Override
    public void onModalInteraction(ModalInteractionEvent event) {
        if (!event.getModalId().startsWith("modal:")) return;
        if (!staffControlEnabled()) {
            event.reply("The staff panel is currently disabled.").setEphemeral(true).queue();
            return;
        }
        PanelNode node = registry.find(event.getModalId().substring(6));
        // A missing node and a failed allowlist check give one shared message, because both mean
        // the submission cannot be applied.
        if (node == null || !isAllowedChannel(channelIdOrZero(event)) || !hasRequiredRole(event.getMember())) {
            event.reply("This control is no longer available.").setEphemeral(true).queue();
            return;
        }
        // The submitted text is read and trimmed before deferring, on the JDA thread, and the
        // lambda uses that copy.
        String value = event.getValue("value").getAsString().trim();
        event.deferReply(true).queue(hook -> onMainThread(() -> {
            var uuid = permissions.resolveDiscordUser(event.getUser().getId());
            if (uuid.isEmpty() || !permissions.hasPermission(uuid.get(), node.permission())) {
                hook.editOriginal("You do not have permission to use this control.").queue();
                return;
            }
            // Number nodes store a Double, so "5" is saved as 5.0. Unparseable text returns before
            // saveConfig and leaves the config untouched.
            if (node.type() == PanelNode.NodeType.MODAL_NUMBER) {
                try { plugin.getConfig().set(node.configPath(), Double.parseDouble(value)); }
                catch (NumberFormatException ex) { hook.editOriginal("Enter a valid number.").queue(); return; }
            } else {
                plugin.getConfig().set(node.configPath(), value);
            }
            // After saving, the parent menu is redrawn in place of the deferred reply.
            plugin.saveConfig();
            render(hook, registry.parentOf(node), uuid.get());
        }));
    }

    /** Renders permitted children as one or more Discord action rows. */
    private void render(InteractionHook hook, PanelNode node, UUID uuid) {
        // Children the user lacks permission for are left out. Toggles are coloured by their
        // current boolean, and every other type gets a neutral button.
        List<Button> buttons = node.children().stream()
                .filter(child -> permissions.hasPermission(uuid, child.permission()))
                .map(child -> child.type() == PanelNode.NodeType.TOGGLE
                        ? Button.of(plugin.getConfig().getBoolean(child.configPath()) ? ButtonStyle.SUCCESS : ButtonStyle.DANGER,
                            "panel:" + child.id(), child.label())
                        : Button.secondary("panel:" + child.id(), child.label()))
                .toList();
        // With no permitted children, a notice replaces the panel.
        if (buttons.isEmpty()) { hook.editOriginal("No permitted controls are available.").queue(); return; }
        // Discord allows at most five buttons per action row.
        List<ActionRow> rows = new ArrayList<>();
        // The buttons are split into groups of five, so twelve buttons become rows of 5, 5 and 2.
        for (int i = 0; i < buttons.size(); i += 5) {
            rows.add(ActionRow.of(buttons.subList(i, Math.min(i + 5, buttons.size()))));
        }
        // The message text becomes the node label, and the new rows replace any components already
        // on the message.
        hook.editOriginal(node.label()).setComponents(rows).queue();
    }

    /** A configured channel ID of 0 allows every channel. */
    private boolean isAllowedChannel(long channelId) {
        long configured = plugin.getDiscordManager().getConfig().getStaffControlChannelId();
        return configured == 0L || configured == channelId;
    }

    /**
     * A configured role ID of 0 lets everyone through. Otherwise a null member, meaning no guild
     * member is available, is rejected.
     */
    private boolean hasRequiredRole(Member member) {
        long configured = plugin.getDiscordManager().getConfig().getStaffControlRoleId();
        return configured == 0L || (member != null && member.getRoles().stream().anyMatch(r -> r.getIdLong() == configured));
    }
}
