/*
 * Records the test class in CamelSpringTestHelper, then puts Camel test listeners in front of the
 * listeners held by Spring's test context manager for that class, before running Spring's own
 * class rule. The static getTestContext reads the recorded class back to look up the manager's
 * context, so it only finds one after apply has run.
 */
package org.springframework.test.context.junit4.rules;

import java.util.List;

import org.apache.camel.test.spring.CamelSpringBootExecutionListener;
import org.apache.camel.test.spring.CamelSpringTestContextLoaderTestExecutionListener;
import org.apache.camel.test.spring.CamelSpringTestHelper;
import org.apache.camel.test.spring.DisableJmxTestExecutionListener;
import org.apache.camel.test.spring.StopWatchTestExecutionListener;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.springframework.test.context.TestContext;
import org.springframework.test.context.TestExecutionListener;

public class CamelSpringClassRule extends SpringClassRule {

    @Override
    public Statement apply(Statement base, Description description) {
        Class<?> testClass = description.getTestClass();
        // Stored first so getTestContext can later find this class's manager.
        CamelSpringTestHelper.setTestClass(testClass);

        List<TestExecutionListener> listeners = getTestContextManager(testClass).getTestExecutionListeners();

        if (!alreadyRegistered(listeners)) {
            // lets add our extra listeners to the start
            listeners.add(0, new StopWatchTestExecutionListener());
            listeners.add(0, new CamelSpringBootExecutionListener());
            // Each insert at index 0 pushes the earlier ones back, so the final order is
            // DisableJmx, CamelSpringBoot, StopWatch, then the existing listeners.
            listeners.add(0, new DisableJmxTestExecutionListener());
        }
        return super.apply(base, description);
    }

    static boolean alreadyRegistered(List<TestExecutionListener> listeners) {
        // true if a Camel test context loader listener is already in the list
        if (listeners != null) {
            for (TestExecutionListener listener : listeners) {
                if (listener instanceof CamelSpringTestContextLoaderTestExecutionListener) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the test context used by Spring
     * <p/>
     * will return <tt>null</tt> if not in use
     */
    public static TestContext getTestContext() {
        Class<?> testClass = CamelSpringTestHelper.getTestClass();
        // No class is recorded until apply has run.
        if (testClass != null) {
            return getTestContextManager(testClass).getTestContext();
        }
        return null;
    }
}
