package se.bratato.api.models.response;

/**
 * The value of the older contact field: the ad's contact card.
 */
public class FormFieldContactInfoValue extends FormFieldDataValue<ContactCard> {
}
