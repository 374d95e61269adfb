/*
 * Holds a CONTACT_INFO_V2 form field, which AdFormFieldDeserializer maps to this class. The
 * inherited id, label and type come from AdFormField, and the nested Data carries the contact
 * name, email and phone numbers, compared by value.
 */
package se.bratato.api.models.response;

import java.util.List;

/**
 * The contact field of the newer ad forms: the contact name, email and phone numbers.
 */
public class AdFormFieldContactInfoV2 extends AdFormField {

    public static class Data {

        private String name;
        private String email;
        private List<String> phoneNumbers;

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public List<String> getPhoneNumbers() {
            return phoneNumbers;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Data)) return false;
            Data that = (Data) o;
            // Each field compares null-safely, so two nulls match; phoneNumbers uses List.equals,
            // which matches element by element in order.
            return (name != null ? name.equals(that.name) : that.name == null)
                    && (email != null ? email.equals(that.email) : that.email == null)
                    && (phoneNumbers != null ? phoneNumbers.equals(that.phoneNumbers) : that.phoneNumbers == null);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields as equals, so equal Data values hash alike; a null
            // field adds 0.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (email != null ? email.hashCode() : 0);
            return 31 * result + (phoneNumbers != null ? phoneNumbers.hashCode() : 0);
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }
}
