package se.bratato.api.models.response;

/**
 * One field of an ad form (post, edit, job-seeker profile). The type ("TEXT", "ENUM", "TREE",
 * "MONEY", ...) decides the subclass (AdFormFieldDeserializer); the subclasses add the choices
 * and the current value.
 */
public class AdFormField implements Cloneable {

    private String id;
    private String label;
    private String type;
    private String tooltip;
    private Boolean required;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getTooltip() {
        return tooltip;
    }

    public boolean isRequired() {
        return required != null && required;
    }

    @Override
    protected AdFormField clone() throws CloneNotSupportedException {
        return (AdFormField) super.clone();
    }
}
