// Stand-in for the Localytics AndroidX SDK (com.localytics.androidx), which isn't served by any
// registry here. It holds only the members the app calls and keeps what it is given.
package com.localytics.androidx;

public class Customer {
    private final String customerId;
    private final String emailAddress;
    private final String firstName;

    private Customer(Builder builder) {
        customerId = builder.customerId;
        emailAddress = builder.emailAddress;
        firstName = builder.firstName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public static class Builder {
        private String customerId;
        private String emailAddress;
        private String firstName;

        public Builder setCustomerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Customer build() {
            return new Customer(this);
        }
    }
}
