/*
 * Checks that a Camel context defined in Spring and run through a class rule plus a method rule is
 * injected into the test and has its log endpoints mocked. The nested configuration supplies one
 * route from direct:in to log:out. The first test sends two bodies through that route and checks
 * the rule's static test context. The second test probes the rule's listener-detection helper.
 */
package org.springframework.test.context.junit4.rules;

import java.util.ArrayList;
import java.util.List;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.mock.MockEndpoint;
import org.apache.camel.spring.SpringCamelContext;
import org.apache.camel.test.spring.CamelSpringTestContextLoaderTestExecutionListener;
import org.apache.camel.test.spring.MockEndpoints;
import org.apache.camel.test.spring.StopWatchTestExecutionListener;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestExecutionListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * With no locations or classes given, Spring falls back to the nested static Config class.
 */
@ContextConfiguration
@MockEndpoints("log:*")
public class CamelSpringClassRuleTest {

    /**
     * JUnit needs class rules to be public static fields.
     */
    @ClassRule
    public static final CamelSpringClassRule CAMEL_SPRING_CLASS_RULE = new CamelSpringClassRule();

    @Rule
    public final SpringMethodRule springMethodRule = new SpringMethodRule();

    @Autowired
    private CamelContext camelContext;

    @Configuration
    public static class Config {
        @Bean
        public SpringCamelContext camelContext() throws Exception {
            SpringCamelContext context = new SpringCamelContext();
            context.addRoutes(new RouteBuilder() {
                @Override
                public void configure() {
                    from("direct:in").to("log:out");
                }
            });
            return context;
        }
    }

    @Test
    public void mocksEndpointsThroughCamelListeners() throws Exception {
        // The pattern "log:*" gives log:out a mock twin named "mock:log:out", which receives what
        // the route sends to log:out.
        MockEndpoint mock = camelContext.getEndpoint("mock:log:out", MockEndpoint.class);
        // The expectation also checks order, so "first" must arrive before "second".
        mock.expectedBodiesReceived("first", "second");
        camelContext.createProducerTemplate().sendBody("direct:in", "first");
        camelContext.createProducerTemplate().sendBody("direct:in", "second");
        mock.assertIsSatisfied();
        assertEquals(getClass(), CamelSpringClassRule.getTestContext().getTestClass());
    }

    @Test
    public void alreadyRegisteredOnlyWithCamelLoaderListener() {
        // A null listener list counts as not registered.
        assertFalse(CamelSpringClassRule.alreadyRegistered(null));
        List<TestExecutionListener> listeners = new ArrayList<>();
        listeners.add(new StopWatchTestExecutionListener());
        assertFalse(CamelSpringClassRule.alreadyRegistered(listeners));
        // Only after the Camel loader listener is added does the check report true.
        listeners.add(new CamelSpringTestContextLoaderTestExecutionListener());
        assertTrue(CamelSpringClassRule.alreadyRegistered(listeners));
    }
}
