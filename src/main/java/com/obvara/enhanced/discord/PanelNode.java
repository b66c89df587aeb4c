package com.obvara.enhanced.discord;

import java.util.List;

/**
 * One node in the Discord staff panel.
 *
 * @param children child nodes for menu branches
 * @param configPath dotted config path for edit/toggle leaf nodes
 */
public record PanelNode(
    String id,
    String label,
    String emoji,
    NodeType type,
    String permission,
    List<PanelNode> children,
    String configPath
) {

    /** Supported panel interaction types. */
    public enum NodeType { NAVIGATE, TOGGLE, MODAL_TEXT, MODAL_NUMBER, SELECT }
}
