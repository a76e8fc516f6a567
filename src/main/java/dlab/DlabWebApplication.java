/*
 * Boots the Spring application by passing this class and its auto-configuration to
 * SpringApplication.run.
 */
package dlab;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DlabWebApplication {

	public static void main(String[] args) {
		SpringApplication.run(DlabWebApplication.class, args);
	}
	
}
