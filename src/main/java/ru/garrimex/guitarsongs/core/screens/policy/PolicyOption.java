package ru.garrimex.guitarsongs.core.screens.policy;

/**
 * Each option is a stateless singleton with a private constructor, so INSTANCE is its only value.
 * Both == and instanceof identify an option reliably.
 */
public interface PolicyOption {

    /**
     * None of the options override equals, so two options match only when they are the same
     * object.
     */
    public static final class PolicyOptionA implements PolicyOption {

        public static final PolicyOptionA INSTANCE = new PolicyOptionA();

        private PolicyOptionA() {
        }

    }

    public static final class PolicyOptionB implements PolicyOption {

        public static final PolicyOptionB INSTANCE = new PolicyOptionB();

        private PolicyOptionB() {
        }

    }

    public static final class PolicyOptionC implements PolicyOption {

        public static final PolicyOptionC INSTANCE = new PolicyOptionC();

        private PolicyOptionC() {
        }

    }

    public static final class PolicyOptionD implements PolicyOption {

        public static final PolicyOptionD INSTANCE = new PolicyOptionD();

        private PolicyOptionD() {
        }

    }

    public static final class PolicyOptionE implements PolicyOption {

        public static final PolicyOptionE INSTANCE = new PolicyOptionE();

        private PolicyOptionE() {
        }

    }

    public static final class PolicyOptionF implements PolicyOption {

        public static final PolicyOptionF INSTANCE = new PolicyOptionF();

        private PolicyOptionF() {
        }

    }

    public static final class PolicyOptionG implements PolicyOption {

        public static final PolicyOptionG INSTANCE = new PolicyOptionG();

        private PolicyOptionG() {
        }

    }

    public static final class PolicyOptionH implements PolicyOption {

        public static final PolicyOptionH INSTANCE = new PolicyOptionH();

        private PolicyOptionH() {
        }

    }

    public static final class PolicyOptionI implements PolicyOption {

        public static final PolicyOptionI INSTANCE = new PolicyOptionI();

        private PolicyOptionI() {
        }

    }
}
