package se.bratato.api.models.response;

import java.util.ArrayList;

/**
 * The result-list layouts ("list", "gallery") an ad can be shown in.
 */
public class Layouts extends ArrayList<String> {
}
