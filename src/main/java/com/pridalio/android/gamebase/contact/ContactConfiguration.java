package com.pridalio.android.gamebase.contact;

/**
 * Options of the contact (customer centre) page. Immutable; made with newBuilder().
 */
public final class ContactConfiguration {
    private final String userName;

    private ContactConfiguration(Builder builder) {
        this.userName = builder.userName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The name shown on the contact page, or null. */
    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return "ContactConfiguration{userName='" + userName + "'}";
    }

    public static final class Builder {
        private String userName;

        private Builder() {
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public ContactConfiguration build() {
            return new ContactConfiguration(this);
        }
    }
}
