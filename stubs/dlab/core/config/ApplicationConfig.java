package dlab.core.config;

import dlab.core.property.PropertyManager;

import org.jasypt.encryption.StringEncryptor;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.iv.RandomIvGenerator;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the framework's bean access: the Spring application's beans, or, where none runs,
 * a context of only the beans declared here.
 */
@Configuration
public class ApplicationConfig implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static synchronized Object getBean(String name) {
		if (context == null) {
			context = new AnnotationConfigApplicationContext(ApplicationConfig.class);
		}
		return context.getBean(name);
	}

	@Bean
	public static StringEncryptor jasyptEncryptorAES() {
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setAlgorithm("PBEWITHHMACSHA512ANDAES_256");
		encryptor.setIvGenerator(new RandomIvGenerator());
		encryptor.setPassword(PropertyManager.getProperty("was_config", "JASYPT_PASSWORD"));
		return encryptor;
	}

	@Bean
	public static StringEncryptor jasyptEncryptorDES() {
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setAlgorithm("PBEWithMD5AndDES");
		encryptor.setPassword(PropertyManager.getProperty("was_config", "JASYPT_PASSWORD"));
		return encryptor;
	}
}
