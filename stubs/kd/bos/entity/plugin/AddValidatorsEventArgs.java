/*
 * Stand-in for the host platform's API (kd.bos): the validators a plug-in adds to an operation.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.AbstractValidator;

public class AddValidatorsEventArgs {

    private final List<AbstractValidator> validators = new ArrayList<>();

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    public List<AbstractValidator> getValidators() {
        return validators;
    }
}
